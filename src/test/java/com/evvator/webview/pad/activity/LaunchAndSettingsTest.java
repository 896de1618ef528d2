/*
 * Drives the launch screen and the server settings screen through Robolectric, checking the saved
 * preferences, started activities and toasts that result. IndexActivity hands over to MainActivity
 * when no server address is saved, and MainActivity's two setting pages write the keys that
 * IndexActivity then reads to load its web view. The tests share state only through the
 * application's preferences and the static IndexActivity.webView, so each one seeds SPUtils before
 * building the activity it checks. The drag helper feeds a synthetic swipe to the sliding menu and
 * flushes the main looper before the menu's state is read.
 */
package com.evvator.webview.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvator.webview.pad.R;
import com.evvator.webview.pad.utils.LogUtil;
import com.evvator.webview.pad.utils.SPUtils;
import com.evvator.webview.pad.view.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The launch, the server settings, the left menu, the centred toasts and the log. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndSettingsTest {

    /**
     * The Robolectric application, used to read string resources for the expected toast texts and
     * as the context for every SPUtils read and write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartOpensServerSettings() {
        // Nothing is saved before this build, so the launch screen finishes at once and starts the
        // settings screen instead of loading a page.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertTrue(index.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTabSavesWhatTheMainScreenReads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 0 is the remote form, which takes a free address, and index 1 is the local form,
        // which takes an IP and a port; the test relies on this order.
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        View remote = pages.get(0).getView();
        View local = pages.get(1).getView();

        // An empty address saves nothing; the back button then only shows the hint.
        remote.findViewById(R.id.commit_tv).performClick();
        assertEquals(context.getString(R.string.select_server), ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        main.findViewById(R.id.button_back).performClick();
        assertFalse(main.isFinishing());
        // A null next activity means the back button started nothing, because no usable server is
        // saved yet.
        assertNull(shadowOf(main).getNextStartedActivity());

        type(remote, R.id.server_name, "Plant A");
        type(remote, R.id.address, "http://mes.example:8080/app/");
        type(remote, R.id.update_url, "http://mes.example:8080/version.json");
        remote.findViewById(R.id.commit_tv).performClick();
        assertEquals(context.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // The remote form stores the address exactly as typed under serverInfo, and its name, the
        // remote flag and the update URL under serverConfig.
        assertEquals("http://mes.example:8080/app/", SPUtils.getString(context, "serverInfo", "serverAddress"));
        assertEquals("Plant A", SPUtils.getString(context, "serverConfig", "serverName"));
        assertEquals("true", SPUtils.getString(context, "serverConfig", "isRemoteServer"));
        assertEquals("http://mes.example:8080/version.json", SPUtils.getString(context, "serverConfig", "updateUrl"));

        // The local page rejects an empty form with the same hint, even though the remote page has
        // already saved a server.
        local.findViewById(R.id.commit_tv).performClick();
        assertEquals(context.getString(R.string.select_server), ShadowToast.getTextOfLatestToast());
        type(local, R.id.server_name, "Line 2");
        type(local, R.id.server_ip, "127.0.0.1");
        type(local, R.id.server_port, "8081");
        local.findViewById(R.id.commit_tv).performClick();
        assertEquals("http://127.0.0.1:8081/", SPUtils.getString(context, "serverInfo", "serverAddress"));
        assertEquals("Line 2", SPUtils.getString(context, "serverConfig", "serverName"));
        assertEquals("false", SPUtils.getString(context, "serverConfig", "isRemoteServer"));
        assertEquals("", SPUtils.getString(context, "serverConfig", "updateUrl"));

        // With a server saved, back opens the main screen, which loads that address.
        main.findViewById(R.id.button_back).performClick();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        // Building IndexActivity from the intent it was sent closes the round trip: the first
        // child of the static webView must have loaded the address that the local page saved.
        Robolectric.buildActivity(IndexActivity.class, next).setup();
        assertEquals("http://127.0.0.1:8081/", shadowOf((android.webkit.WebView) IndexActivity.webView.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void leftMenuShowsVersionAndServerOpensOnDragAndLeads() {
        // Seeding both keys keeps the launch screen open instead of redirecting it, and lets the
        // menu show the saved name.
        SPUtils.putString(context, "serverInfo", "serverAddress", "http://127.0.0.1:8081/");
        SPUtils.putString(context, "serverConfig", "serverName", "Line 2");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) index.findViewById(R.id.tv_Version)).getText().toString());
        assertEquals("Line 2", ((TextView) index.findViewById(R.id.current_server)).getText().toString());

        // The sliding menu is the root view in the content frame, so it receives the synthetic
        // touches directly.
        SlidingMenu menu = (SlidingMenu) ((ViewGroup) index.findViewById(android.R.id.content)).getChildAt(0);
        // A swipe from x 10 to 30% of the width leaves the menu closed, while one to 80% opens it,
        // so the opening point lies between those two fractions.
        drag(menu, 10, menu.getWidth() * 0.3f);
        assertFalse(menu.isMenuShowing());
        drag(menu, 10, menu.getWidth() * 0.8f);
        assertTrue(menu.isMenuShowing());

        // The settings entry in the menu starts MainActivity and finishes the main screen.
        index.findViewById(R.id.tv_setUs).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        assertTrue(index.isFinishing());

        // A fresh instance is needed because the first one is already finishing.
        IndexActivity again = Robolectric.buildActivity(IndexActivity.class).setup().get();
        again.findViewById(R.id.tv_Exit).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void logUtilLogsEvenANullMessage() {
        // Passing null checks that LogUtil writes the text null instead of failing; the entry is
        // read back under the tag LogUtil writes to.
        LogUtil.i(null);
        assertEquals("null", ShadowLog.getLogsForTag("打印日志").get(0).msg);
    }

    /**
     * Sends a horizontal swipe along the view's vertical middle: a down at fromX, four moves each
     * a quarter of the way and 10 ms apart, and an up at toX 60 ms after the down. From 10 to 810,
     * the moves land at 210, 410, 610 and 810. Idling the main looper afterwards runs whatever the
     * view posted on release before the caller checks its state.
     */
    static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The id must name an EditText on that page, or the cast fails.
     */
    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }
}
