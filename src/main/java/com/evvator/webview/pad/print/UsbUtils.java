/*
 * Turns Android's asynchronous USB permission request into a blocking call. It registers a
 * receiver for its own action and asks UsbManager for permission with a PendingIntent that
 * broadcasts that action. It then waits on a latch until the receiver records the user's answer or
 * the timeout passes. The receiver is unregistered after a failed request and again after the wait
 * ends, and errors from unregistering twice are swallowed.
 */
package com.evvator.webview.pad.print;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import androidx.core.content.ContextCompat;

import com.zhangke.zlog.ZLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UsbUtils {
    private final String TAG = UsbUtils.class.getName();
    /**
     * The filter, the PendingIntent and the check in onReceive must all use this same action, or
     * the answer is never matched.
     */
    private static final String ACTION_USB_PERMISSION = "com.template.USB_PERMISSION";
    /**
     * Upper bound on the wait; if no answer arrives within 30 seconds, the result is false.
     */
    private static final long PERMISSION_TIMEOUT_MS = 30_000;
    private final Context context;


    public UsbUtils(Context context) {
        this.context = context;
    }

    /**
     * 申请权限：在子线程或 IO 线程调用（不要在主线程）
     */
    public boolean tryGetUsbPermissionSync(UsbManager usbManager, UsbDevice device) {
        if (device == null) return false;

        CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the anonymous receiver write the result, since locals it
        // captures must be effectively final.
        boolean[] granted = {false};

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                    // Unregistering at once stops a later broadcast of the same action from
                    // reaching this receiver; the second unregister after the wait is then
                    // harmless.
                    safeUnregister(this);
                    synchronized (this) {
                        granted[0] = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    }
                    // Counted down only after granted is written, so the waiting thread reads the
                    // answer once await returns.
                    latch.countDown();
                }
            }
        };

        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // Registered before the request, so the answer cannot arrive while no receiver is in
        // place.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED);

        try {
            usbManager.requestPermission(device, PendingIntent.getBroadcast(
                    context,
                    0,
                    // Mutable, so the system can add EXTRA_PERMISSION_GRANTED; explicit, as Android 14
                    // requires of a mutable PendingIntent.
                    new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()),
                    PendingIntent.FLAG_MUTABLE
            ));
        } catch (Exception e) {
            ZLog.e(TAG, "requestPermission error:", e, true);
            safeUnregister(receiver);
            return false;
        }

        try {
            // The boolean from await is not checked: a timeout and an answer both fall through to
            // read granted, which stays false if no broadcast came.
            latch.await(PERMISSION_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it; the method then returns
            // false unless an answer was already recorded.
            Thread.currentThread().interrupt();
        }

        safeUnregister(receiver);
        if(granted[0]) {
            ZLog.i(TAG,  device.getDeviceName() + " 已获取USB权限", true);
        } else {
            ZLog.e(TAG,  "USB权限已被拒绝或超时，" + "Permission denied for device " + device);
        }
        return granted[0];
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that is ignored, so this can be called on every path.
     */
    private void safeUnregister(BroadcastReceiver r) {
        try {
            context.unregisterReceiver(r);
        } catch (Exception ignored) {
        }
    }
}
