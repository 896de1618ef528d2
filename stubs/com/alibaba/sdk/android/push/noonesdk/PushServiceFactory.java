// Stand-in for the Alibaba cloud push SDK (not served by any registry): one in-process push service
// that keeps the bound account in memory.
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {

    private static final CloudPushService SERVICE = new CloudPushService() {
        private String account;

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            if (account == null || account.isEmpty()) {
                callback.onFailed("-1", "account is empty");
                return;
            }
            this.account = account;
            callback.onSuccess(account);
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            String old = account;
            account = null;
            callback.onSuccess(old);
        }
    };

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
