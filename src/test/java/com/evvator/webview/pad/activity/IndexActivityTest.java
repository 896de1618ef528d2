/*
 * Robolectric tests for IndexActivity, each started through start(), which first saves SERVER as
 * the server address and grants two permissions. Most checks go through the android WebView that
 * is the first child of the static IndexActivity.webView. Its shadow records loaded URLs and
 * exposes the registered clients and the "MESConfiguration" JavaScript object. Work posted from
 * background threads is awaited by polling while draining the main looper, and the HttpServer one
 * test starts is stopped after each test.
 */
package com.evvator.webview.pad.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvator.webview.pad.R;
import com.evvator.webview.pad.utils.SPUtils;
import com.evvator.webview.pad.view.SlidingMenu;
import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.WebChromeClient;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The main screen, its JavaScript bridge and the file chooser. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    /**
     * The web view is expected to load this first and to keep URLs on this host and port inside
     * the app.
     */
    private static final String SERVER = "http://127.0.0.1:8081/";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Only the version test creates it; otherwise it stays null and stopServer skips it.
     */
    private HttpServer http;

    @After
    public void stopServer() {
        if (http != null) {
            http.stop(0);
        }
    }

    private IndexActivity start() {
        SPUtils.putString(context, "serverInfo", "serverAddress", SERVER);
        // Granted before the activity is built. Permissions a test needs later, CALL_PHONE and
        // CAMERA, are granted inside that test, after the denied path has been checked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(IndexActivity.class).setup().get();
    }

    private static ShadowWebView web() {
        // The cast assumes the first child of IndexActivity.webView is an android WebView that
        // Robolectric shadows.
        return shadowOf((android.webkit.WebView) IndexActivity.webView.getChildAt(0));
    }

    private static IndexActivity.JavaScriptInterface bridge() {
        // The object registered under "MESConfiguration", so tests call its methods directly, as
        // script in the page would.
        return (IndexActivity.JavaScriptInterface) web().getJavascriptInterface("MESConfiguration");
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s. Each round drains the main looper so that
        // runOnUiThread posts from worker threads run, and the final assertTrue fails the test on
        // timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void linksStayOnTheServerAndBackGoesBackInTheWebView() {
        IndexActivity index = start();
        android.webkit.WebView inner = (android.webkit.WebView) IndexActivity.webView.getChildAt(0);
        assertEquals(SERVER, web().getLastLoadedUrl());
        // true means the web view handles the link itself, by loading it, and no activity is
        // started.
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(inner, "http://127.0.0.1:8081/report?id=1"));
        assertEquals("http://127.0.0.1:8081/report?id=1", web().getLastLoadedUrl());
        assertNull(shadowOf(index).getNextStartedActivity());

        // A different port counts as outside: it becomes an ACTION_VIEW intent, and the web view
        // keeps its last page.
        web().getWebViewClient().shouldOverrideUrlLoading(inner, "http://127.0.0.1:9999/manual");
        Intent outside = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://127.0.0.1:9999/manual", outside.getDataString());
        assertEquals("http://127.0.0.1:8081/report?id=1", web().getLastLoadedUrl());

        web().setCanGoBack(true);
        // With history present, the back key is expected to be consumed and to call goBack once.
        assertTrue(index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web().getGoBackInvocations());
    }

    @Test
    public void remoteServerIsCheckedForANewerVersion() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        AtomicReference<String> versionJson = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which the URL below reads back.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/version.json", exchange -> {
            requests.incrementAndGet();
            // versionJson is reset before each start, so one server answers with whichever version
            // each step needs.
            byte[] body = versionJson.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/version.json";
        SPUtils.putString(context, "serverConfig", "updateUrl", url);

        // A local server is not checked.
        SPUtils.putString(context, "serverConfig", "isRemoteServer", "false");
        start();
        // The sleep gives a stray request time to arrive before asserting that none did.
        Thread.sleep(300);
        assertEquals(0, requests.get());

        SPUtils.putString(context, "serverConfig", "isRemoteServer", "true");
        // versionCode 1 is expected not to count as newer: a request is made, but no dialog
        // appears.
        versionJson.set("{\"versionCode\":1,\"versionName\":\"1.0\",\"apkUrl\":\"http://127.0.0.1/app.apk\"}");
        start();
        await(() -> requests.get() == 1);
        // Waiting and draining again lets any posted dialog appear before asserting that none did.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        versionJson.set("{\"versionCode\":2,\"versionName\":\"1.1\",\"apkUrl\":\"http://127.0.0.1/app.apk\"}");
        IndexActivity index = start();
        // versionCode 2 counts as newer. The dialog's message is the versionName, and its positive
        // button opens apkUrl.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.title_dialog), shadowOf(dialog).getTitle().toString());
        assertEquals("1.1", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/app.apk", open.getDataString());
    }

    @Test
    public void bridgeStoresAndReadsBackUserAndPadValues() {
        start();
        IndexActivity.JavaScriptInterface bridge = bridge();
        // Before clickOnAndroid stores a user, sendInfoToJS gives "" rather than null.
        assertEquals("", bridge.sendInfoToJS());
        bridge.clickOnAndroid("zhang", "secret");
        assertEquals("zhang", bridge.sendInfoToJS());
        assertEquals("secret", bridge.sendInfoToJS1());

        // Unset pad values: the menu list defaults to "[]" and every other value to "", which the
        // concatenation below checks all at once.
        assertEquals("[]", bridge.getMenuList());
        assertEquals("", bridge.getCardNo() + bridge.getMachineType() + bridge.getScode() + bridge.getDeviceCode()
                + bridge.getDeviceId() + bridge.getPanelState() + bridge.getInjLockEnable());
        bridge.setMenuList("[\"a\"]");
        bridge.setMachineType("M1");
        bridge.setScode("S1");
        bridge.setDeviceCode("D1");
        bridge.setDeviceId("ID1");
        bridge.setPanelState("open");
        bridge.setInjLockEnable("1");
        assertEquals("[\"a\"]", bridge.getMenuList());
        assertEquals("M1 S1 D1 ID1 open 1", bridge.getMachineType() + " " + bridge.getScode() + " " + bridge.getDeviceCode()
                + " " + bridge.getDeviceId() + " " + bridge.getPanelState() + " " + bridge.getInjLockEnable());

        bridge.setLanguage("zh-CN");
        // The language is read back from the SharedPreferences file "UserInfo", key "language".
        assertEquals("zh-CN", SPUtils.getString(context, "UserInfo", "language"));
        assertEquals("1.0", bridge.getAppVersion());
    }

    @Test
    public void bridgeReloadsClosesAndOpensScreens() {
        IndexActivity index = start();
        IndexActivity.JavaScriptInterface bridge = bridge();
        // Another URL is loaded first so the assertion proves reloadView and clearBrowserCache go
        // back to SERVER rather than reloading the current page.
        IndexActivity.webView.loadUrl("http://127.0.0.1:8081/other");
        bridge.reloadView();
        assertEquals(SERVER, web().getLastLoadedUrl());
        IndexActivity.webView.loadUrl("http://127.0.0.1:8081/other");
        bridge.clearBrowserCache();
        assertEquals(SERVER, web().getLastLoadedUrl());

        bridge.toReadPdfView("files/a.pdf");
        Intent pdf = shadowOf(index).getNextStartedActivity();
        assertEquals(PdfReaderActivity.class.getName(), pdf.getComponent().getClassName());
        // The path is resolved against the server: the PDF screen gets SERVER plus "files/a.pdf"
        // in its "url" extra.
        assertEquals(SERVER + "files/a.pdf", pdf.getStringExtra("url"));
        // getLocalPrinters declares a checked exception, and wrapping turns one into a test
        // failure.
        try {
            bridge.getLocalPrinters();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertEquals(PrinterSettingActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());

        bridge.callPhone("10086");
        // Without CALL_PHONE the call is refused with a toast; once granted, an ACTION_CALL intent
        // to the tel: URI is started.
        assertEquals(context.getString(R.string.message_permission_phone), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        bridge.callPhone("10086");
        Intent call = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        bridge.writeToLog("page", "line from the page");
        assertEquals("line from the page", ShadowLog.getLogsForTag("page").get(0).msg);

        bridge.closeApp();
        assertTrue(index.isFinishing());
        // closeApplication is checked on a fresh activity because the first one is already
        // finishing.
        IndexActivity second = start();
        bridge().closeApplication();
        assertTrue(second.isFinishing());
    }

    @Test
    public void bridgeMeasuresAndClearsBothCaches() throws Exception {
        // External storage has to read as mounted, or the external cache is neither measured nor
        // cleared.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        write(new File(context.getCacheDir(), "a.bin"), 1024);
        write(new File(context.getExternalCacheDir(), "sub/b.bin"), 2048);
        // 1024 + 2048 = 3072 bytes across both dirs, and 3072 / 1024 = 3.0 gives "3.00KB". After
        // clearing, 0 gives "0B".
        assertEquals("3.00KB", bridge().getTotalCacheSize());
        bridge().clearCacheData();
        assertEquals("0B", bridge().getTotalCacheSize());
        // The external cache dir itself remains, now empty, with the nested "sub" folder gone too.
        assertEquals(0, context.getExternalCacheDir().list().length);
    }

    @Test
    public void bridgeTurnsTheMenuDragOffAndOn() {
        IndexActivity index = start();
        SlidingMenu menu = (SlidingMenu) ((ViewGroup) index.findViewById(android.R.id.content)).getChildAt(0);
        bridge().setCloseSlidingMenu();
        // The same drag from x 10 to 80% of the width leaves the menu closed while sliding is off
        // and opens it once sliding is back on.
        LaunchAndSettingsTest.drag(menu, 10, menu.getWidth() * 0.8f);
        assertFalse(menu.isMenuShowing());
        bridge().setEnableSlidingMenu();
        LaunchAndSettingsTest.drag(menu, 10, menu.getWidth() * 0.8f);
        assertTrue(menu.isMenuShowing());
    }

    @Test
    public void bridgeBindsAndUnbindsThePushAccount() {
        start();
        bridge().bindUserDevice("user-1");
        bridge().unBindUserDevice();
        bridge().bindUserDevice("");
        String logs = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IndexActivity")) {
            logs += item.msg + ";";
        }
        // The messages are checked in order under tag "IndexActivity": bind, unbind, then an error
        // for the bind with an empty account.
        assertEquals("bind device and user success;Remove Bind device and user success;bind device and user error;", logs);
    }

    @Test
    public void scanAsksForTheCameraAndHandsTheCodeToThePage() {
        IndexActivity index = start();
        bridge().scanQRCode();
        // Without camera permission the bridge requests it, which Robolectric records as an
        // ACTION_REQUEST_PERMISSIONS activity start.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(index).getNextStartedActivity().getAction());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(index).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Delivering the granted result is expected to start CaptureActivity for a result,
        // carrying a zxingConfig extra.
        index.onRequestPermissionsResult(9, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(index).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertNotNull(scan.getSerializableExtra("zxingConfig"));

        shadowOf(index).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "A\"1"));
        // The scanned text goes into a JavaScript string literal with its quote escaped: A"1 is
        // passed as "A\"1" to barCodeReturn.
        assertEquals("javascript:barCodeReturn(\"A\\\"1\")", web().getLastLoadedUrl());
    }

    @Test
    public void fileChooserHandsThePhotoOrAlbumPickOrNullToThePage() throws Exception {
        IndexActivity index = start();
        android.webkit.WebView inner = (android.webkit.WebView) IndexActivity.webView.getChildAt(0);
        AtomicReference<Uri[]> picked = new AtomicReference<>();

        // Album
        web().getWebChromeClient().onShowFileChooser(inner, picked::set, null);
        choose(index, 1);
        Intent chooser = shadowOf(index).getNextStartedActivityForResult().intent;
        // The album request arrives wrapped in a chooser, with the GET_CONTENT image intent in
        // EXTRA_INTENT.
        Intent album = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        assertEquals("image/*", album.getType());
        Uri image = Uri.parse("content://media/external/images/1");
        shadowOf(index).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, picked.get());

        // Photo, through the FileProvider
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        web().getWebChromeClient().onShowFileChooser(inner, picked::set, null);
        choose(index, 0);
        Intent camera = shadowOf(index).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.evvator.webview.pad.fileProvider", output.getAuthority());
        // The camera result has no data. The page is expected to get a file: Uri for the same file
        // the content: Uri named, matched by its last path segment.
        shadowOf(index).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("file", picked.get()[0].getScheme());
        assertEquals(output.getLastPathSegment(), picked.get()[0].getLastPathSegment());

        // The older file input, cancelled
        AtomicReference<Object> single = new AtomicReference<>("unset");
        appChromeClient().openFileChooser(single::set, "image/*", "");
        choose(index, 1);
        Intent again = shadowOf(index).getNextStartedActivityForResult().intent;
        shadowOf(index).receiveResult(again, Activity.RESULT_CANCELED, null);
        assertNull(single.get());

        // A dismissed popup
        picked.set(new Uri[0]);
        web().getWebChromeClient().onShowFileChooser(inner, picked::set, null);
        index.optionBottomDialog.dismiss();
        assertNull(picked.get());
    }

    private static void choose(IndexActivity index, int position) {
        ListView list = (ListView) index.optionBottomDialog.getContentView();
        // Clicks by position; no item view is needed.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** The app's own chrome client, which the stand-in web view holds for its android one. */
    private static WebChromeClient appChromeClient() throws IllegalAccessException {
        // Uses reflection to return the first field of the registered client whose type is the
        // app's WebChromeClient, so the older openFileChooser entry can be called on it.
        Object wrapper = web().getWebChromeClient();
        for (Field field : wrapper.getClass().getDeclaredFields()) {
            if (WebChromeClient.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return (WebChromeClient) field.get(wrapper);
            }
        }
        throw new AssertionError("no app chrome client");
    }

    private static void write(File file, int size) throws Exception {
        // Creates parent folders such as "sub" so nested files can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
