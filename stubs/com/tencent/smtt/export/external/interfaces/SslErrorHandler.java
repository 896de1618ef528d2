// Stand-in for the Tencent X5 browser SDK (its engine is downloaded at run time; the system web view
// is used instead): forwards the answer to an SSL error to android.webkit.SslErrorHandler.
package com.tencent.smtt.export.external.interfaces;

public class SslErrorHandler {
    private final android.webkit.SslErrorHandler handler;

    public SslErrorHandler(android.webkit.SslErrorHandler handler) {
        this.handler = handler;
    }

    public void cancel() {
        handler.cancel();
    }

    public void proceed() {
        handler.proceed();
    }
}
