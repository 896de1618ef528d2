/*
 * Shows the print error dialog from a background thread and blocks that thread until the user
 * picks an action. show posts fragment creation to the main looper and gives the fragment a
 * listener that stores the choice and counts down a latch. It then waits up to five minutes, and
 * on timeout posts a dismissal of any leftover fragment found by its tag.
 */
package com.evvator.webview.pad.print;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PrintErrorDialog {

    // Dialog 5 分钟没动静就强制关闭并按"关闭"处理, 避免无限阻塞打印 worker 线程
    private static final long AWAIT_TIMEOUT_MS = 5 * 60 * 1000L;

    public enum Action {
        RETRY,
        GO_SETTINGS,
        DISMISS,
    }

    /**
     * 阻塞式弹框, 仅供打印 worker 线程调用.
     */
    public static Action show(Activity activity, PrintResult result) {
        // There is nothing to report for a null or successful result, so no dialog is shown.
        if (result == null || result.isSuccess()) {
            return Action.DISMISS;
        }
        // The fragment needs the support fragment manager, so other activity types get DISMISS
        // without a dialog.
        if (!(activity instanceof AppCompatActivity)) {
            return Action.DISMISS;
        }
        final AppCompatActivity compatActivity = (AppCompatActivity) activity;
        // A one-element array is used because the anonymous listener cannot assign a captured
        // local. Its DISMISS default is what gets returned when the activity is finishing, when
        // show throws, or on timeout.
        final Action[] chosen = {Action.DISMISS};
        final CountDownLatch latch = new CountDownLatch(1);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The activity is going away: release the waiting thread at once with no dialog.
                if (compatActivity.isFinishing() || compatActivity.isDestroyed()) {
                    latch.countDown();
                    return;
                }
                PrintErrorDialogFragment fragment =
                        PrintErrorDialogFragment.newInstance(result.getCode());
                fragment.setActionListener(new PrintErrorDialogFragment.ActionListener() {
                    @Override
                    public void onAction(Action action) {
                        chosen[0] = action;
                        latch.countDown();
                    }
                });
                try {
                    fragment.show(compatActivity.getSupportFragmentManager(), PrintErrorDialogFragment.tag());
                } catch (Exception ignored) {
                    // If show throws, release the latch so the worker does not sit out the full
                    // five minutes.
                    latch.countDown();
                }
            }
        });

        boolean fired = false;
        try {
            // If called on the main thread, this wait would keep the posted runnable from running,
            // so the dialog would never appear until the timeout.
            fired = latch.await(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restore the interrupt flag. fired stays false, so any dialog is dismissed and
            // whatever chosen holds, normally DISMISS, is returned.
            Thread.currentThread().interrupt();
        }
        if (!fired) {
            // 超时兜底 + 主线程上 best-effort dismiss 残留 Dialog
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Fragment f = compatActivity.getSupportFragmentManager()
                                .findFragmentByTag(PrintErrorDialogFragment.tag());
                        if (f instanceof PrintErrorDialogFragment) {
                            ((PrintErrorDialogFragment) f).dismiss();
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }
        // A choice made after the timeout can still write chosen[0], but by then this value has
        // already been returned.
        return chosen[0];
    }
}
