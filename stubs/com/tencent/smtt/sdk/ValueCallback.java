// Stand-in for the Tencent X5 browser SDK (its engine is downloaded at run time; the system web view
// is used instead): the value callback type of the X5 API.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
