// Stand-in for the Alibaba cloud push SDK (not served by any registry): account binding of the push service.
package com.alibaba.sdk.android.push;

public interface CloudPushService {

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);
}
