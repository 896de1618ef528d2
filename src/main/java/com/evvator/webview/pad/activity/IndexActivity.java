/*
 * Shows the server web app saved in preferences inside a full-screen WebView with a sliding side
 * menu, and exposes a JavaScript bridge named MESConfiguration through which the page drives
 * native features. When no server address is saved, it starts MainActivity and finishes instead. A
 * page's file request opens a bottom dialog that leads to the camera or the image picker. The
 * result comes back in onActivityResult and is handed to the pending ValueCallback. Scan results
 * go back by calling barCodeReturn in the page. The bridge also stores key-value settings through
 * SPUtils, binds the push account, dials numbers and prints PDF pages as images through
 * PrintFactory with a retry dialog, while the static webView and indexActivity fields point at the
 * latest instance.
 */
package com.evvator.webview.pad.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.Gson;
import com.longsh.optionframelibrary.OptionBottomDialog;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.vector.update_app.utils.AppUpdateUtils;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;
import com.zhangke.zlog.ZLog;
import com.evvator.webview.pad.R;
import com.evvator.webview.pad.print.PrintErrorDialog;
import com.evvator.webview.pad.print.PrintFactory;
import com.evvator.webview.pad.print.PrintMessage;
import com.evvator.webview.pad.print.PrintResult;
import com.evvator.webview.pad.utils.DataCleanManager;
import com.evvator.webview.pad.utils.FileUtils;
import com.evvator.webview.pad.utils.SPUtils;
import com.evvator.webview.pad.utils.UpdateVersion;
import com.evvator.webview.pad.view.SlidingMenu;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IndexActivity extends AppCompatActivity {

    /**
     * Set to the running instance in onCreate; getAppVersion in the bridge reads it as the context
     * for the version lookup.
     */
    public static IndexActivity indexActivity;
    /**
     * Static, so it holds the WebView of the most recently initialised instance; onDestroy and the
     * exit menu item destroy this same object.
     */
    public static WebView webView;
    private SlidingMenu slidingMenu;
    /**
     * Empty string means no server is configured and sends the user to MainActivity; otherwise it
     * is the start page, the reload target and the prefix for PDF URLs.
     */
    private String serverInfo; //本地或外网地址
    private boolean firstLaunch = true;
    /**********************************照片或相机选择**************************************/
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending file-chooser callbacks from the page; at most one is expected at a time, and each is
     * set to null right after it receives a value.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * These codes serve both as startActivityForResult codes and as permission request codes, so
     * REQUEST_CODE_SCAN routes both the scan result and the camera grant for scanning.
     */
    private final static int REQUEST_CODE_ALBUM = 6;
    private final static int REQUEST_CODE_CAMERA = 7;
    private final static int REQUEST_CODE_SCAN = 9;
    private final static int REQUEST_CODE_WRITE_STORAGE = 16;//写入权限
    private final static int REQUEST_CODE_PERMISSION_CAMERA = 8;
    /**
     * Absolute path of the file the camera app was told to write; set just before launching the
     * camera and read back in onActivityResult.
     */
    private String mCurrentPhotoPath;
    //删除上次的照片后，再通过消息启动拍照
    private static final int MSG_WHAT_TAKE_PHOTO = 18;
    private static final int MSG_WHAT_UPDATE_ADAPTER = 19;
    /**
     * Created on the thread that builds the activity, so its messages run on the main thread; the
     * photo-deletion thread uses it to start the camera from there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_TAKE_PHOTO:
                    takePhoto();
                    break;
            }
        }
    };
    /**
     * Path of the last photo handed to the page; the next camera choice deletes this file before a
     * new picture is taken.
     */
    private String mLastPhotoPath;
    /**
     * Kept only so onDestroy can drop the reference; the thread is never interrupted or joined.
     */
    private Thread mThread;
    /**
     * The chooser currently on screen; onActivityResult dismisses it and sets it back to null
     * after a photo or album result.
     */
    OptionBottomDialog optionBottomDialog = null;
    /********************************通知管理*****************************/
    private NotificationManager manager;
    /**
     * Same object as this activity; used by the permission checks and dialogs below.
     */
    Context mContext;

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The content view is set after the no-title window feature request, because the platform
        // rejects feature requests once content has been added.
        setContentView(R.layout.activity_index);

        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }

        // Created before the server check because initSlidingMenu runs in both branches below,
        // even when the activity is about to finish.
        slidingMenu = new SlidingMenu(this);
        indexActivity = this;

        /*********************** 创建通知渠道 **************/
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels only exist from Android O; the channel id and the user-visible
        // name are the same string, and re-creating an existing id does not add a second channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("com.evvator.webview.pad.activity.indexActivity",
                    "com.evvator.webview.pad.activity.indexActivity", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(mChannel);
        }

        mContext = this;
        // Reads the address from the serverInfo store; a missing key yields the empty default,
        // which sends the user to MainActivity.
        serverInfo = SPUtils.getString(getApplicationContext(), "serverInfo", "serverAddress", "");
        if ("".equals(serverInfo)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            // The WebView is set up and starts loading first, and the permission request comes
            // after it.
            initWebView(serverInfo);
            hasPermission();
        }

        initSlidingMenu(serverInfo);

        // The update check runs only when isRemoteServer holds anything other than the literal
        // "false" and a non-empty updateUrl is stored; a missing key counts as "false".
        String isRemoteStr = SPUtils.getString(getApplicationContext(), "serverConfig", "isRemoteServer", "false");
        if (!"false".equals(isRemoteStr)) {
            String updateUrl = SPUtils.getString(getApplicationContext(), "serverConfig", "updateUrl", "");
            if (!"".equals(updateUrl)) {
                new UpdateVersion().updateVersion(updateUrl, this);
            }
        }
    }

    /**
     * Checks storage and phone-state permissions and asks only for those not yet granted; when
     * both are already granted, no dialog appears.
     */
    private void hasPermission() {
        // One request for both: a second request made while the first is pending is dropped.
        List<String> permissions = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_CODE_WRITE_STORAGE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSlidingMenu(String serverInfo) {
        slidingMenu.setMode(0);// 设置菜单模式
        slidingMenu.setTouchModeAbove(1);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, 1);
        slidingMenu.setMenu(R.layout.left_menu);

        //显示版本号
        TextView tv_Version = findViewById(R.id.tv_Version);
        // Shows the version name with a V prefix, for example "V2.1.0".
        tv_Version.setText("V" + AppUpdateUtils.getVersionName(this));

        // 显示当前客户端连接的服务器端名称
        TextView currentServer = findViewById(R.id.current_server);
        // Shows the stored server name, or an empty label when serverConfig has no serverName.
        currentServer.setText(SPUtils.getString(getApplicationContext(), "serverConfig", "serverName", ""));

        //点击设置企业
        setIpPort();

        //退出程序监听
        exitApp();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(String url) {

        // Binds the static webView to this layout's view and configures it; later calls below
        // override earlier ones, so the final setting of each option is the one that takes effect.
        webView = findViewById(R.id.myWebView);
        WebSettings webSettings = webView.getSettings();
        // Overridden further down by setLoadWithOverviewMode(true), which is the value that stays.
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSaveFormData(true);
        // Every load goes to the network instead of the HTTP cache, so server-side changes appear
        // on the next load.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true); //支持放大缩小
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false); //隐藏缩放控件
        webView.requestFocus();
        webView.setFocusable(true);
        webSettings.setUseWideViewPort(true);

        //设置支持密码保存
        webSettings.setSavePassword(true);
        webSettings.setGeolocationEnabled(true);
        //设置支持localStorage
        webSettings.setDomStorageEnabled(true);

        // Needed both for the page's own scripts and for the javascript: calls this activity
        // makes, such as barCodeReturn after a scan.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);//  允许缓存页面 false
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        //设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportMultipleWindows(true);

        webSettings.setUseWideViewPort(true);                   //将图片调整到适合webview的大小
        webSettings.setAllowFileAccess(true);                   // 允许访问文件
        webSettings.setUseWideViewPort(true);
        webSettings.setMixedContentMode(0);                     // 允许混合内容
        webSettings.setMediaPlaybackRequiresUserGesture(false); //无需用户手势即可播放媒体
        webSettings.setLoadWithOverviewMode(true);              // 缩放至屏幕的大小
        webSettings.setAllowFileAccess(true);                   // 设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);     //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);          //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");        //设置编码格式
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setDrawingCacheEnabled(true);

        // 取消QQ浏览器
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs on every layout change of the decor view, searches it for views showing the
                // given label text and hides the first match, so a matching view added later is
                // hidden as well.
                ArrayList<View> outView = new ArrayList<View>();
                getWindow().getDecorView().findViewsWithText(outView, "QQ浏览器", View.FIND_VIEWS_WITH_TEXT);
                if (outView.size() > 0) {
                    outView.get(0).setVisibility(View.GONE);//去除QQ浏览器
                }
            }
        });

        // Keeps navigation inside the WebView only for the configured server; any other link
        // leaves the app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same scheme family, host and effective port as serverInfo loads here; anything
                // else, including tel: or mailto: links, goes to whatever app handles ACTION_VIEW.
                if (isServerUrl(url)) {
                    view.loadUrl(url);
                } else {
                    // 非服务器地址交由系统浏览器打开
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        // When no app can handle the URI, startActivity throws and the error is
                        // only logged, so the click does nothing visible.
                        Log.e("IndexActivity", "open url error", e);
                    }
                }
                // Always true, so the WebView never performs the navigation itself; every load
                // goes through one of the two branches above.
                return true;
            }
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancels the load on any certificate error, so a page whose certificate fails
                // validation never displays and the user sees no prompt.
                sslErrorHandler.cancel();//证书校验失败时取消加载
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
            }

            @Override
            public boolean onShowFileChooser(WebView view, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams fileChooserParams) {
                // Stores the callback and shows the camera or album choice; the value is delivered
                // later from onActivityResult or the dialog's dismiss listener.
                uploadMessageAboveL = filePath;
                selectPicType();
                // Returning true tells the WebView that this activity now owns the callback and
                // will call onReceiveValue itself.
                return true;
            }

            @Override
            public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
                // Single-Uri variant of the chooser request; it shares selectPicType and the same
                // delivery paths as onShowFileChooser.
                uploadMessage = uploadMsg;
                selectPicType();
            }
        });

        webView.loadUrl(url);
        // The page reaches the inner JavaScriptInterface methods as window.MESConfiguration.
        webView.addJavascriptInterface(new JavaScriptInterface(this), "MESConfiguration");
    }

    private boolean isServerUrl(String url) {
        if (url == null || serverInfo == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri server = Uri.parse(serverInfo);
        String scheme = target.getScheme();
        if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            return false;
        }
        // Host comparison ignores case; a serverInfo without a host gives null on the right-hand
        // side, so every URL fails this test.
        if (target.getHost() == null || !target.getHost().equalsIgnoreCase(server.getHost())) {
            return false;
        }
        return effectivePort(target) == effectivePort(server);
    }

    /**
     * Uri.getPort returns -1 when the URI has no explicit port; then the scheme default is used,
     * 443 for https and 80 for everything else.
     */
    private int effectivePort(Uri uri) {
        if (uri.getPort() != -1) {
            return uri.getPort();
        }
        return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was cancelled before the user answered, so
        // nothing is retried or shown.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        //相机权限
        if (requestCode == REQUEST_CODE_PERMISSION_CAMERA) {
            // Only the first entry is checked because both the camera and the scan requests ask
            // for the single CAMERA permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                // On a camera denial, a dialog offers to open this app's settings page, where the
                // user can grant the permission by hand.
                new AlertDialog.Builder(mContext)
                        .setTitle(getResources().getString(R.string.message_permission_photo_can_not))
                        .setMessage(getResources().getString(R.string.message_permission_photo_not))
                        .setNegativeButton(getResources().getString(R.string.cancel_btn), null)
                        .setPositiveButton(getResources().getString(R.string.button_setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A package: URI with this app's package name makes the settings
                                // screen open on this app's details.
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        }).create().show();
            }
        }
        //扫码权限
        if (requestCode == REQUEST_CODE_SCAN) {
            // After a grant, scanQrCode is called again; its own permission check now passes and
            // the scanner starts.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanQrCode();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_permission_photo), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the two-item bottom dialog: index 0 is the camera and index 1 the album, matching the
     * order of the labels added below.
     */
    private void selectPicType() {

        List<String> datas = new ArrayList<>();
        datas.add(getResources().getString(R.string.photograph));
        datas.add(getResources().getString(R.string.album));

        optionBottomDialog = new OptionBottomDialog(this, datas);
        optionBottomDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // When an earlier photo exists, it is deleted on a worker thread, and the
                    // camera is then started through mHandler instead of directly.
                    if (!TextUtils.isEmpty(mLastPhotoPath)) {
                        mThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new File(mLastPhotoPath).delete();
                                // Posting the message brings control back to the main thread,
                                // where handleMessage calls takePhoto.
                                mHandler.sendEmptyMessage(MSG_WHAT_TAKE_PHOTO);
                            }
                        });
                        mThread.start();
                        return;
                    }

                    // Direct camera path, taken when no earlier photo is on record; without the
                    // permission, the grant result comes back under
                    // REQUEST_CODE_PERMISSION_CAMERA.
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        takePhoto();
                    } else {
                        ActivityCompat.requestPermissions(IndexActivity.this, new String[] {android.Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION_CAMERA);
                    }
                } else if (position == 1) {
                    chooseAlbumPic();
                }
            }
        });

        optionBottomDialog.setOutsideTouchable(false);
        // If the dialog closes while a callback is still pending, the page receives null, which
        // ends its file request without a file.
        optionBottomDialog.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss() {
                // Resets the window background to full opacity when the dialog closes.
                optionBottomDialog.backgroundAlpha(1f, IndexActivity.this);
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
        });
    }

    /**
     * Asks the camera app to write a full-size image to a new file in the app's external pictures
     * directory, then waits for REQUEST_CODE_CAMERA.
     */
    private void takePhoto() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A random UUID makes each name unique, for example "3f2a…_upload.png", so an earlier file
        // is never overwritten.
        File imageFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), UUID.randomUUID() + "_upload.png");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the camera app use the content URI for the duration of the request.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // From N on the camera receives a content URI from FileProvider whose authority is the
            // package name plus ".fileProvider"; older versions receive a plain file URI.
            Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", imageFile);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        }

        // Recorded before launch because the camera returns no path of its own; onActivityResult
        // rebuilds the URI from this field.
        mCurrentPhotoPath = imageFile.getAbsolutePath();

        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private void chooseAlbumPic() {
        // Opens any picker that can return an openable image; the chosen URI comes back as
        // data.getData() under REQUEST_CODE_ALBUM.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), REQUEST_CODE_ALBUM);
    }

    private void scanQrCode() {
        // Starts the scanner only when the camera is already allowed; otherwise it asks for
        // permission under REQUEST_CODE_SCAN, and the grant handler calls this method again.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, CaptureActivity.class);
            ZxingConfig config = new ZxingConfig();
            config.setPlayBeep(true);//是否播放扫描声音
            config.setShake(true);//是否震动
            config.setDecodeBarCode(true);//是否扫描条形码
            config.setFullScreenScan(false);//是否全屏扫描，设为false则只会在窗口内扫描
            config.setShowAlbum(false);//是否显示相册
            // The scanner reads its options from this extra key and returns the decoded text under
            // "codedContent".
            intent.putExtra("zxingConfig", config);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_SCAN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 扫描二维码回传
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                // Quoting turns the scan text into a JavaScript string literal, so content such as
                // 12"3 reaches the page as "12\"3".
                String codedContent = data.getStringExtra("codedContent");
                // 扫描内容作为JS字符串字面量转义后传入
                webView.loadUrl("javascript:barCodeReturn(" + JSONObject.quote(codedContent) + ")");
            }
        }

        // 照片回传
        if (requestCode == REQUEST_CODE_ALBUM || requestCode == REQUEST_CODE_CAMERA) {
            // Without a pending callback there is nothing to deliver, and the method returns
            // before the dismiss step below.
            if (null == uploadMessage && null == uploadMessageAboveL) {
                return;
            }

            // A cancelled camera or picker sends null to whichever callback is pending, which ends
            // the page's request empty.
            if (resultCode != RESULT_OK) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }

            if (resultCode == RESULT_OK) {
                Uri uri = null;
                // An album result with no data intent leaves uri null, which is then passed to the
                // page as is.
                if (requestCode == REQUEST_CODE_ALBUM) {
                    if (null != data) {
                        uri = data.getData();
                    }
                } else if (requestCode == REQUEST_CODE_CAMERA) {
                    // The camera result carries no URI, so it is built from mCurrentPhotoPath as a
                    // file URI.
                    if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
                        File file = new File(mCurrentPhotoPath);
                        uri = Uri.fromFile(file);
                        // The media-scanner broadcast asks the system to index the new picture
                        // file.
                        Intent in = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
                        sendBroadcast(in);

                        // Remembered so that the next camera choice deletes this file first.
                        mLastPhotoPath = mCurrentPhotoPath;
                    }
                }

                // Both callback kinds are served; each is set to null after use, so a second
                // result cannot deliver twice.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(uri);
                    uploadMessage = null;
                }

                if (uploadMessageAboveL != null) {
                    // The newer callback takes an array; here it always holds exactly one element.
                    uploadMessageAboveL.onReceiveValue(new Uri[]{uri});
                    uploadMessageAboveL = null;
                }
            }

            // The callbacks are cleared before the dialog is dismissed, so a dismiss listener
            // running afterwards finds them null and sends no second, empty value.
            if (optionBottomDialog != null) {
                optionBottomDialog.dismiss();
                optionBottomDialog = null;
            }
        }
    }

    /**
     * 拨打电话
     *
     * @param phoneNum
     */
    private void callUserPhone(String phoneNum) {
        //判断是否有拨打电话的权限，没有则提示
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            // ACTION_CALL dials at once, without a confirmation screen; the number is appended to
            // "tel:", so 10086 becomes tel:10086.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNum));
            startActivity(callIntent);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_permission_phone), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 退出程序
     */
    private void exitApp() {
        // The exit item in the side menu destroys the shared WebView and finishes the activity,
        // but does not end the process.
        TextView tv_Exit = findViewById(R.id.tv_Exit);
        tv_Exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.destroy();
                finish();
            }
        });
    }

    /**
     * 重新设置服务器地址
     */
    private void setIpPort() {
        // The side-menu item opens MainActivity and closes this screen.
        TextView tv_setUs = findViewById(R.id.tv_setUs);
        tv_setUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndexActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stores the WebView's history and state in the outgoing bundle next to the activity
        // state.
        webView.saveState(bundle);
        Log.e("保存状态", "save state...");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first walks the page history; only at the first page does it end the process.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                // System.exit ends the whole process at once, so onPause and onDestroy are not
                // called on this path.
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers the case where initWebView has never run, for example when
        // onCreate redirected to MainActivity.
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView that the static field currently points to.
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
        // Only drops the reference; a deletion thread that is still running finishes on its own.
        mThread = null;
    }

    class JavaScriptInterface {
        /**
         * Shadows the activity's mContext; it is built with the activity itself, so both refer to
         * the same object.
         */
        private Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * 记住用户名密码
         *
         * @param uname     用户名
         * @param pwd       密码
         */
        @JavascriptInterface
        public void clickOnAndroid(String uname, String pwd) {
            // Saves name and password in the private "record" preferences; commit writes
            // synchronously before returning.
            SharedPreferences sp = mContext.getSharedPreferences("record", Context.MODE_PRIVATE);
            SharedPreferences.Editor edt = sp.edit();
            edt.putString("username", uname);
            edt.putString("pwd", pwd);
            edt.commit();
        }

        /**
         * 预览PDF
         */
        @JavascriptInterface
        public void toReadPdfView(String fileUrl) {
            Intent intent = new Intent(IndexActivity.this, PdfReaderActivity.class);
            intent.putExtra("url", serverInfo  + fileUrl);
            startActivity(intent);
        }

        /**
         * 记住用户名
         *
         * @return 获取本地存储的用户名
         */
        @JavascriptInterface
        public String sendInfoToJS() {
            SharedPreferences sp = mContext.getSharedPreferences("record", Context.MODE_PRIVATE);
            // Returns an empty string when nothing has been stored yet, the same default that
            // sendInfoToJS1 uses for the password.
            return sp.getString("username", "");

        }

        /**
         * 记住密码
         *
         * @return 获取本地存储的密码
         */
        @JavascriptInterface
        public String sendInfoToJS1() {
            SharedPreferences sp = mContext.getSharedPreferences("record", Context.MODE_PRIVATE);
            return sp.getString("pwd", "");
        }

        /**
         * 重新加载网页
         */
        @JavascriptInterface
        public void reloadView() {
            // Loading a blank page first replaces the current page, so the server address loads
            // fresh even when it is already showing.
            IndexActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("about:blank");
                    webView.loadUrl(serverInfo);
                }
            });
        }

        /**
         * 关闭APP
         */
        @JavascriptInterface
        public void closeApp() {
            // Finishes only this activity; closeApplication below does the same.
            IndexActivity.this.finish();
        }

        /**
         * 获取缓存大小
         *
         * @return 返回缓存大小，出错时返回空字符串
         */
        @JavascriptInterface
        public String getTotalCacheSize() {
            // Any exception from the size calculation turns into an empty string, so the page must
            // handle "" as unknown.
            String cacheSize = "";
            try {
                cacheSize = DataCleanManager.getTotalCacheSize(mContext);
            } catch (Exception e) {
                cacheSize = "";
            }
            return cacheSize;
        }

        /**
         * 清除缓存
         */
        @JavascriptInterface
        public void clearCacheData() {
            // Runs on the bridge thread and returns nothing, so the page gets no result or error
            // back.
            DataCleanManager.clearAllCache(mContext);
        }

        /**
         * 清除浏览器缓存
         */
        @JavascriptInterface
        public void clearBrowserCache() {
            // Clears the WebView cache, including disk files, and reloads the server page on the
            // UI thread; a failure is shown as a long toast.
            IndexActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.clearCache(true);//清除浏览器的ＷebView缓存
                        webView.loadUrl(serverInfo);//刷新页面
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        /**
         * 扫描二维码/条形码
         */
        @JavascriptInterface
        public void scanQRCode() {
            // May only request the camera permission instead of scanning; in both cases the page
            // later receives the result through barCodeReturn.
            scanQrCode();
        }

        /**
         * 保存前端语言设置
         *
         * @param language
         */
        @JavascriptInterface
        public void setLanguage(String language) {
            // Stored in the UserInfo preferences under "language" for native code to read back.
            SPUtils.putString(mContext, "UserInfo", "language", language);
        }

        /**
         * 页面加载成功
         */
        @JavascriptInterface
        public void loadSuccess() {
            // Runs on the UI thread and clears firstLaunch once the page reports a successful
            // load.
            IndexActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    firstLaunch = false;
                }
            });
        }

        /**
         * 绑定用户手机设备
         * @param userId
         */
        @JavascriptInterface
        public void bindUserDevice(String userId) {
            // Binds this device to the given user id in the push service; success and failure are
            // only logged, and the page gets nothing back.
            CloudPushService mPushService = PushServiceFactory.getCloudPushService();
            mPushService.bindAccount(userId, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    Log.i("IndexActivity", "bind device and user success");
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    Log.e("IndexActivity", "bind device and user error");
                }
            });
        }

        /**
         * 解绑用户手机设备
         */
        @JavascriptInterface
        public void unBindUserDevice() {
            // Removes whatever account binding this device has; as with binding, the outcome is
            // only logged.
            CloudPushService mPushService = PushServiceFactory.getCloudPushService();
            mPushService.unbindAccount(new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    Log.i("IndexActivity", "Remove Bind device and user success");
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    Log.e("IndexActivity", "Remove bind device and user error");
                }
            });
        }

        /**
         * 拨打电话
         *
         * @param phoneNum
         */
        @JavascriptInterface
        public void callPhone(String phoneNum) {
            // Without the CALL_PHONE permission this shows a toast instead of dialing.
            callUserPhone(phoneNum);
        }

        /**
         * 读取卡号
         */
        @JavascriptInterface
        public String getCardNo() {
            // The PadInfo store holds device settings written by the setters below; this read uses
            // the overload without an explicit default.
            return SPUtils.getString(mContext, "PadInfo", "CardNo");
        }

        /**
         * 获取机型类型
         */
        @JavascriptInterface
        public String getMachineType() {
            // An empty string is returned when no machine type has been set.
            return SPUtils.getString(mContext, "PadInfo", "MachineType", "");
        }

        /**
         * 设置机型类型
         */
        @JavascriptInterface
        public void setMachineType(String machineType) {
             SPUtils.putString(mContext, "PadInfo", "MachineType", machineType);
        }

        /**
         * 设置SCode
         */
        @JavascriptInterface
        public void setScode(String sCode) {
            SPUtils.putString(mContext, "PadInfo", "SCode", sCode);
        }

        /**
         * 获取SCode
         */
        @JavascriptInterface
        public String getScode() {
            return SPUtils.getString(mContext, "PadInfo", "SCode");
        }

        /**
         * 设置设备编码
         */
        @JavascriptInterface
        public void setDeviceCode(String commonCode) {
            SPUtils.putString(mContext, "PadInfo", "DeviceCode", commonCode);
        }

        /**
         * 获取设备编码
         */
        @JavascriptInterface
        public String getDeviceCode() {
            return SPUtils.getString(mContext, "PadInfo", "DeviceCode");
        }

        /**
         * 设置设备ID
         */
        @JavascriptInterface
        public void setDeviceId(String deviceId) {
            SPUtils.putString(mContext, "PadInfo", "DeviceId", deviceId);
        }

        /**
         * 获取设备ID
         */
        @JavascriptInterface
        public String getDeviceId() {
            return SPUtils.getString(mContext, "PadInfo", "DeviceId");
        }

        /**
         * 设置机型所有菜单
         */
        @JavascriptInterface
        public void setMenuList(String menuList) {
            SPUtils.putString(mContext, "PadInfo", "MenuList", menuList);
        }

        /**
         * 获取机型所有菜单
         */
        @JavascriptInterface
        public String getMenuList() {
            // Defaults to "[]" so the page can parse the result as an empty JSON array before any
            // menu has been stored.
            return SPUtils.getString(mContext, "PadInfo", "MenuList", "[]");
        }

        /**
         * 获取面板状态
         */
        @JavascriptInterface
        public String getPanelState() {
            return SPUtils.getString(mContext, "PadInfo", "PanelState");
        }

        /**
         * 设置面板状态
         */
        @JavascriptInterface
        public void setPanelState(String state) {
            SPUtils.putString(mContext, "PadInfo", "PanelState", state);
        }

        /**
         * 获取注液锁启用状态
         */
        @JavascriptInterface
        public String getInjLockEnable() {
            return SPUtils.getString(mContext, "PadInfo", "InjLockEnable");
        }

        /**
         * 设置注液锁启用状态
         */
        @JavascriptInterface
        public void setInjLockEnable(String state) {
            SPUtils.putString(mContext, "PadInfo", "InjLockEnable", state);
        }

        /**
         * 关闭App
         */
        @JavascriptInterface
        public void closeApplication() {
            IndexActivity.this.finish();
        }

        /**
         * 锁定面板（空实现）
         */
        @JavascriptInterface
        public void lockPanel() {

        }

        /**
         * 解锁面板（空实现）
         */
        @JavascriptInterface
        public void unlockPanel() {

        }

        /**
         * 打开侧拉菜单
         */
        @JavascriptInterface
        public void setEnableSlidingMenu() {
            // Toggles whether the side menu can be opened, so the page can show or hide it
            // depending on its state.
            if (slidingMenu != null) {
                slidingMenu.setSlidingEnabled(true);
            }
        }

        /**
         * 关闭侧拉菜单
         */
        @JavascriptInterface
        public void setCloseSlidingMenu() {
            if (slidingMenu != null) {
                slidingMenu.setSlidingEnabled(false);
            }
        }

        /**
         * 保存本地MESConfiguration（空实现）
         */
        @JavascriptInterface
        public void saveMESConfiguration() {

        }

        /**
         * 获取App当前版本
         */
        @JavascriptInterface
        public String getAppVersion() {
            // Uses the static indexActivity instead of the enclosing instance, so the version is
            // read through the most recently created activity.
            return AppUpdateUtils.getVersionName(indexActivity);
        }

        @JavascriptInterface
        public boolean printByPng(String imagePathOrSource) {
            // Shorthand that prints one copy of each page with countByRow set to true.
            return printByPng(imagePathOrSource, 1, true);
        }

        /**
         * @param assetPathOrBase64 JSON字符串数组
         * @param copies 打印份数
         * @param countByRow
         * @return 是否打印成功
         */
        @JavascriptInterface
        public boolean printByPng(String assetPathOrBase64, int copies, boolean countByRow) {
            // Takes a JSON array of strings, turns each PDF entry into page bitmaps and prints
            // them all as one job. For example, a 3-page PDF with copies 2 yields three
            // PrintMessages, each for 2 copies.
            ZLog.i(IndexActivity.class.getName(), "print start");

            // Gson reads the JSON array into a List of strings; an empty array leaves the print
            // list empty.
            List<String> assets = new Gson().fromJson(assetPathOrBase64, List.class);

            List<PrintMessage> printMessages = new ArrayList<>();
            for (String asset : assets) {
                byte[] decode;
                // Only entries starting with the type:pdf; prefix are decoded from Base64; any
                // other entry is skipped and adds nothing to the print queue.
                if (asset.startsWith("type:pdf;")) {
                    decode = Base64.decode(asset.substring(8), Base64.NO_WRAP);
                } else {
                    continue;
                }

                //先拿到pdf文件，再把各页转换成图片，以此打印
                String tempPath = FileUtils.saveToTempFile(getApplicationContext(), decode,"pdf");
                // When the temporary PDF file cannot be written, this entry is skipped and the
                // rest are still processed.
                if (tempPath == null) continue;
                File file = new File(tempPath);
                // Renders each PDF page to a Bitmap from the temporary file; once rendering is
                // done, the file is no longer needed and is deleted.
                List<Bitmap> bitmaps = FileUtils.pdfToBitmap(IndexActivity.this, mContext, file);
                try {
                    file.delete();
                } catch(Exception e) {
                    ZLog.e("IndexActivity", "printByPng delete pdf file catch exception::", e);
                }
                //把获得的bitmaps添加到打印队列里面
                if (bitmaps == null) {
                    // A PDF that cannot be rendered aborts the whole call: an error dialog is
                    // shown, false is returned and nothing is printed.
                    PrintResult failResult = PrintResult.fail(PrintResult.Code.DataInvalid);
                    PrintErrorDialog.show(IndexActivity.this, failResult);
                    return false;
                }
                // Each page bitmap is saved to its own image file, and path i is paired with
                // bitmap i in the print message.
                List<String> paths = FileUtils.saveImageToLocalFile(mContext, bitmaps);
                for(int i = 0; i < paths.size(); i++) {
                    String path = paths.get(i);
                    Bitmap bmp = bitmaps.get(i);
                    printMessages.add(new PrintMessage(path, true, copies, countByRow, false, bmp));
                }
            }

            // One factory serves the whole job, and its connection is closed after printing,
            // whether the job succeeded or not.
            PrintFactory factory = new PrintFactory(IndexActivity.this);
            boolean result = printWithDialog(factory, printMessages);
            factory.closeConnection();

            ZLog.i(IndexActivity.class.getName(), "print end");
            return result;
        }

        @JavascriptInterface
        public void rePrintLast() {
            // Reprints from the file name and copy count stored under PRINTER_INFO; when no name
            // has been stored, it returns without printing.
            String lastFilename = SPUtils.getString(mContext, "PRINTER_INFO", "PRINTER_LAST_FILE");
            if (lastFilename == null || lastFilename.isEmpty()) {
                return;
            }

            //重新创建PrintMessage
            String lastFileCopies = SPUtils.getString(mContext, "PRINTER_INFO", "PRINTER_LAST_FILE_COPIES");
            // The copy count is stored as a string and parsed here before the message is rebuilt.
            int copies = Integer.parseInt(lastFileCopies);
            // Rebuilt from the stored path with countByRow true; no bitmap is passed to this
            // constructor.
            PrintMessage printMessage = new PrintMessage(lastFilename, true, copies, true, false);

            PrintFactory factory = new PrintFactory(IndexActivity.this);
            List<PrintMessage> printMessages = new ArrayList<>();
            printMessages.add(printMessage);
            printWithDialog(factory, printMessages);
            factory.closeConnection();
        }

        /**
         * @param factory
         * @param printMessages
         * @return 是否最后打印成功
         */
        private boolean printWithDialog(PrintFactory factory, List<PrintMessage> printMessages) {
            // Sends the same message list to the printer until it succeeds or the user chooses
            // something other than RETRY in the error dialog; the bitmaps are recycled on both
            // exits.
            PrintResult result;
            do {
                result = factory.print(printMessages);
                if (result.isSuccess()) {
                    recycleBitmaps(printMessages); //回收图片（如果有）
                    return true;
                }

                PrintErrorDialog.Action action = PrintErrorDialog.show(IndexActivity.this, result);
                // A retry resends the unchanged list, so the bitmaps must stay alive until the
                // loop ends.
                if (action == PrintErrorDialog.Action.RETRY) {
                    continue;
                }

                // Any action other than RETRY ends the loop, and the method reports false.
                break;
            } while (true);

            recycleBitmaps(printMessages); //回收图片（如果有）
            return false;
        }

        /**
         * Skips messages without a bitmap and those already recycled, so calling it twice on the
         * same list does no harm.
         */
        private void recycleBitmaps(List<PrintMessage> messages) {
            for (PrintMessage msg : messages) {
                Bitmap bitmap = msg.getBitmap();
                if (bitmap == null || bitmap.isRecycled()) {
                    continue;
                }

                bitmap.recycle();
            }
        }

        @JavascriptInterface
        public String getLocalPrinters() throws Exception {
            // Only opens the printer settings screen and always returns null to the page.
            Intent localIntent = new Intent(IndexActivity.this, PrinterSettingActivity.class);
            startActivity(localIntent);
            return null;
        }

        /**
         * 前端向Android记录日志
         * @param tag
         * @param msg
         */
        @JavascriptInterface
        public void writeToLog(String tag, String msg) {
            // Every message from the page is logged at error level, whatever tag the page passes.
            ZLog.e(tag, msg);
        }
    }
}
