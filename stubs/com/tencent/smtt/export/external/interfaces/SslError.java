// Stand-in for the Tencent X5 browser SDK (its engine is downloaded at run time; the system web view
// is used instead): wraps android.net.http.SslError.
package com.tencent.smtt.export.external.interfaces;

public class SslError {
    private final android.net.http.SslError error;

    public SslError(android.net.http.SslError error) {
        this.error = error;
    }

    public int getPrimaryError() {
        return error.getPrimaryError();
    }
}
