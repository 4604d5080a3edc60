/*
 * Hosts an Egret game runtime in a full-screen immersive activity and connects it to platform SDK
 * code through a JSON message bridge. Script messages arrive on "__callNative__". Those with a cmd
 * go to onNativeCmdCall, and the Promise it returns is answered through callbackNative on
 * "__nativeCall__" under the same id. Those without a cmd resolve a pending sendToJS call held in
 * _nativeCallbackMap. Lifecycle, permission, configuration and activity-result events are
 * forwarded to the SDKLifeMgr singleton, and the back key goes through the SDK's exit prompt
 * before the default double-press exit.
 */
package com.lorretec.lhs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lorretec.game.AppConfig;
import com.lorretec.game.NativeVideoViewGroup;
import com.lorretec.game.Promise;
import com.lorretec.game.Report;
import com.lorretec.game.main.R;
import com.lorretec.game.sdk.SDKBase;
import com.lorretec.game.sdk.SDKCommon;
import com.lorretec.game.sdk.SDKLifeMgr;
import com.lorretec.game.sdk.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.egretnativeandroid.INativeInterface;

public class MainActivity  extends Activity {
    /**
     * Created first in onCreate and used by the lifecycle methods, the bridge and doExit.
     */
    private EgretNativeAndroid nativeAndroid;
    private static final String TAG = "MainActivity";
    /**
     * SDK singleton, assigned near the end of onCreate; any bridge command not handled here falls
     * through to its sdkCommand.
     */
    private SDKBase m_pSDKBase = null;
    /**
     * Splash overlay that covers the game view until the script sends closeSplash, which removes
     * it and sets this to null so repeat calls do nothing.
     */
    private View mSplash = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "MainActivity onCreate");
        Log.d(TAG, "OPTIONAL_REQ=" + OPTIONAL_REQ);

        nativeAndroid = new EgretNativeAndroid(this);

        // Without GL ES 2.0 support onCreate returns here, before any content view, SDK setup or
        // splash exists.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        // The bridge is registered before initialize(gameUrl), so the handler is in place before
        // the runtime starts with the game URL.
        setExternalInterfaces();
        String gameUrl = "";
        // Both URLs come from manifest meta-data: game_test_url in the test environment, game_url
        // otherwise.
        if(AppConfig.isTestEnv()){
            gameUrl = AppConfig.getMetaData().getString("game_test_url");
        }else{
            gameUrl = AppConfig.getMetaData().getString("game_url");
        }

        // If the runtime fails to start, a toast is shown and onCreate stops before
        // setContentView.
        if (!nativeAndroid.initialize(gameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }


        //设置全面屏
        try {
            // requestWindowFeature only works before content is added, which is why this runs
            // ahead of setContentView; any exception is only printed.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch(Exception e) {
            e.printStackTrace();
        }

        //设置底部虚拟键盘全屏模式
        final View decorView = getWindow().getDecorView();
        // IMMERSIVE_STICKY exists from KitKat (API 19) on; on older versions the conditional adds
        // 0, so only the other flags apply.
        final int finalSystemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0);
        decorView.setSystemUiVisibility(finalSystemUiVisibility);

        decorView.setOnSystemUiVisibilityChangeListener (
            new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility){
                    // Re-applies the flags whenever the system reports a different visibility, for
                    // example after the user swipes the bars in. The inequality check stops it
                    // from re-applying a value that already matches.
                    if(visibility != finalSystemUiVisibility) {
                        decorView.setSystemUiVisibility(finalSystemUiVisibility);
                    }
                }
            }
        );

        //设置异形屏，刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            // layoutInDisplayCutoutMode only exists from API 28 (P), hence the version gate.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Lets content extend into the cutout on short edges; getNotchHeight is then used to
            // keep UI below it.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // The runtime's root layout becomes the content view, and the splash, video and web
        // overlays are later stacked above it with addContentView.
        setContentView(nativeAndroid.getRootFrameLayout());

        m_pSDKBase = SDKBase.getInstance();

        // The SDK manager is given the activity first, then the saved state, before the splash is
        // requested from the SDK.
        SDKLifeMgr.getInstance().onCreateBase(this);
        SDKLifeMgr.getInstance().onCreate(savedInstanceState);
        mSplash = m_pSDKBase.createSplash();
        // The splash is added after the content view so it sits on top of the game at full size.
        addContentView(mSplash, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Appends the SDK's optional permissions to the list, skipping any already present. A null SDK
     * or a null array leaves the list unchanged. Example: [READ_PHONE_STATE] plus the SDK's
     * [READ_PHONE_STATE, X] gives [READ_PHONE_STATE, X].
     */
    private void gatherPermissions(SDKCommon sdkSub, List<String> permissionList) {
        if(null == sdkSub) {
            return;
        }

        String[] optionalPermissions = sdkSub.optionalPermissions();
        if(null != optionalPermissions) {
            for(int i = 0 ; i < optionalPermissions.length; i++) {
                if(!permissionList.contains(optionalPermissions[i])) {
                    permissionList.add(optionalPermissions[i]);
                }
            }
        }
    }

    /**
     * Requests only the permissions not yet granted. If all are already granted, it calls
     * onRequestPermissionsResult itself with OPTIONAL_REQ and empty arrays, so the same completion
     * path runs without a system dialog.
     */
    private void requestPermissionList(List<String> permissionList) {
        // 申请权限.
        List<String> reqPrm = new ArrayList<String>();
        for (String s : permissionList) {
            // 判断是否已经有该权限.
            if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                reqPrm.add(s);
            } else {
                Log.d(TAG, "req permissions succ:" + s);
            }
        }

        if (reqPrm.isEmpty()) {
            this.onRequestPermissionsResult(OPTIONAL_REQ, new String[0], new int[0]);
        }else{
            // The outcome arrives later in onRequestPermissionsResult under OPTIONAL_REQ.
            ActivityCompat.requestPermissions(this, reqPrm.toArray(new String[0]), OPTIONAL_REQ);
        }
    }

    /**
     * READ_PHONE_STATE is always requested, together with any optional permissions the SDK lists.
     */
    private void startCheckNecessaryPermissions() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_PHONE_STATE);

        this.gatherPermissions(m_pSDKBase, permissionList);
        this.requestPermissionList(permissionList);
    }

    /**
     * Makes SDKLifeMgr.onPermissionReqFinish fire once per activity instance, even if
     * check_permission is sent again.
     */
    private boolean reqPermissionFirstTime = true;
    /**
     * Request code that marks this activity's own permission round apart from SDK requests. It is
     * non-negative, as requestPermissions requires.
     */
    private final int OPTIONAL_REQ = 0x0000F71F;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult:" + requestCode);
        // Any other code belongs to an SDK request and is forwarded. For this code, results are
        // only logged, and completion runs whether each permission was granted or denied.
        if(requestCode == OPTIONAL_REQ) {
            // The two arrays are parallel by index. On the internal shortcut call both are empty,
            // so the loop is skipped.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    Log.d(TAG, "permission denied now:" + permissions[i]);
                }else{
                    Log.d(TAG, "permission get now:" + permissions[i]);
                }
            }

            this.doAfterPermissionRequestFinished();
        }else{
            SDKLifeMgr.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKLifeMgr.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Runs when a permission round ends, or directly on pre-M devices. It notifies the SDK once,
     * then resolves the pending check_permission promise if there is one.
     */
    private void doAfterPermissionRequestFinished() {
        if (reqPermissionFirstTime) {
            reqPermissionFirstTime = false;
            SDKLifeMgr.getInstance().onPermissionReqFinish();
        }

        if (null != mPermissionFinishedCallback) {
            Promise.IResFunc oldCallback = mPermissionFinishedCallback;
            // The field is cleared before the callback runs, so a later or nested completion
            // cannot resolve the same promise twice.
            mPermissionFinishedCallback = null;

            // In China, without a READ_PHONE_STATE grant the check_permission promise resolves
            // with null instead of the device's address.
            if(AppConfig.inChina()){
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    oldCallback.accept(null);
                    return;
                }
            }

            // Outside China, or once the permission is granted, the promise resolves with
            // Util.getMac's result.
            oldCallback.accept(Util.getMac(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKLifeMgr.getInstance().onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // On pause the SDK is notified before the runtime; onResume uses the same order.
        SDKLifeMgr.getInstance().onPause();
        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        SDKLifeMgr.getInstance().onResume();
        nativeAndroid.resume();

    }

    /**
     * Limits the test-environment toast to the first onStart of this instance, so returning from
     * the background does not show it again.
     */
    private boolean firstStart = true;
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        SDKLifeMgr.getInstance().onStart();

        // All three must hold: first start, test environment, and the show_test_env meta-data flag
        // set to true.
        if(firstStart && AppConfig.isTestEnv()
                && AppConfig.getMetaData().getBoolean("show_test_env")
        ){
            Toast.makeText( this, "当前配置为测试环境", Toast.LENGTH_LONG).show();
        }
        // Cleared on every first start, including production builds, so the flag only matters
        // once.
        firstStart = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        SDKLifeMgr.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart");
        SDKLifeMgr.getInstance().onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult:" + requestCode);
        SDKLifeMgr.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        Log.d(TAG, "onNewIntent");
        SDKLifeMgr.getInstance().onNewIntent(data);
    }

    private void setExternalInterfaces(){
        // Messages are JSON objects with id, cmd and params. getLongValue gives 0 when id is
        // absent.
        nativeAndroid.setExternalInterface("__callNative__", new INativeInterface(){
            @Override
            public void callback(String message){
                try {
                    JSONObject jsonObject = JSONObject.parseObject(message);
                    long id = jsonObject.getLongValue("id");
                    String cmd = jsonObject.getString("cmd");
                    JSONObject params = new JSONObject();
                    // If reading params throws, the empty object created above is kept.
                    try{
                        params = jsonObject.getJSONObject("params");
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    if (null != cmd) {
                        // The command's result is sent back under the same id: null becomes null
                        // params, a JSONObject is sent as is, and any other value is wrapped.
                        // Example: a result of true is sent as {"value":true}.
                        onNativeCmdCall(cmd, params).Then(new Promise.INext() {
                            @Override
                            public Object accept(Object result) {
                                JSONObject res;
                                if (null == result) {
                                    res = null;
                                } else if (result instanceof JSONObject) {
                                    res = (JSONObject) result;
                                } else {
                                    res = new JSONObject();
                                    res.put("value", result);
                                }

                                callbackNative(id, res);
                                return null;
                            }
                        });

                    } else {
                        // A message without a cmd is the script's reply to sendToJS. The entry is
                        // removed, so each id resolves at most once, and an unknown id only logs
                        // an error.
                        Promise.IResFunc resFunc = _nativeCallbackMap.remove(id);
                        if(null != resFunc) {
                            resFunc.accept(params);
                        } else {
                            Log.e(TAG, "__jsCallback__ fail");
                        }
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    Log.e(TAG, "__callNative__ message is not json!!!");
                }
            }
        });

    }

    /**
     * Plays a bundled video as a full-screen overlay. An unknown name resolves null at once and
     * shows nothing. The promise resolves when playback ends, and the view is removed 500 ms after
     * that.
     */
    private Promise playVideo(final String videoName, final boolean canSkip) {
        final int videoId = videoNameToId(videoName);
        if (videoId == 0) {
            return Promise.Resolve(null);
        }

        return new Promise(new Promise.IRun() {
            @Override
            public void run(Promise.IResFunc resolve, Promise.IResFunc reject) {
                final NativeVideoViewGroup videoViewGroup = new NativeVideoViewGroup(MainActivity.this, videoId, canSkip);
                // The clickable overlay takes touches itself, so they do not reach the game view
                // underneath during playback.
                videoViewGroup.setClickable(true);

                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                videoViewGroup.setNativeVideoPlayEndListener(new Runnable() {
                    @Override
                    public void run() {
                        // The promise resolves before the view is removed, so the script continues
                        // while the last frame is still visible for 500 ms.
                        resolve.accept(null);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ViewGroup p = (ViewGroup) videoViewGroup.getParent();
                                p.removeView(videoViewGroup);
                            }
                        },500);
                    }
                });

                addContentView(videoViewGroup, fl);
            }
        });
    }
    /**
     * Maps a video name to its raw resource. 0 means not found, because generated resource ids are
     * never 0; only "girl_video" is known.
     */
    private int videoNameToId(String videoName) {
        switch (videoName) {
            case "girl_video":
                return R.raw.girl_video;
            default:
                return 0;
        }
    }

    /**
     * Each branch returns a Promise, which the bridge turns into a reply. Commands not listed here
     * are passed to the SDK unchanged.
     */
    public Promise onNativeCmdCall(String cmd, final JSONObject params) {
        switch (cmd) {
            case "getNativeInfo":
                // Builds the device and configuration snapshot in one synchronous pass and
                // resolves with it.
                return new Promise(new Promise.IRun() {
                    @Override
                    public void run(Promise.IResFunc resolve, Promise.IResFunc reject) {
                        JSONObject ret = new JSONObject();
                        ret.put("agentId", m_pSDKBase.agentID());
                        ret.put("infullType", AppConfig.infullType());
                        ret.put("os", "android " + Build.VERSION.RELEASE);
                        ret.put("testMode", AppConfig.isTestEnv());
                        ret.put("nativeVersion", Util.getVersionCode(MainActivity.this));
                        ret.put("model", Build.MODEL);
                        // topSafe is the same notch height used to size the web overlay's top area
                        // in the open command.
                        ret.put("topSafe", Util.getNotchHeight(MainActivity.this));
                        ret.put("firstName", m_pSDKBase.firstName());

                        ret.put("nativeLogo", AppConfig.nativeLogo());
                        ret.put("nativeCopyright", AppConfig.nativeCopyright());
                        ret.put("nativeBg", AppConfig.nativeBg());
                        ret.put("showLoginBtn", AppConfig.showLoginBtn());

                        // Lowercased locale string, e.g. en_US becomes "en_us".
                        ret.put("locale", Locale.getDefault().toString().toLowerCase());
                        ret.put("inChina", AppConfig.inChina());
                        ret.put("domain", AppConfig.domain());

                        ret.put("nativePrivacy", AppConfig.getMetaData().getBoolean("native_privacy"));
                        ret.put("nativeRealName", AppConfig.getMetaData().getBoolean("native_realName"));
                        resolve.accept(ret);
                    }
                });
            case "check_permission":
                return new Promise(new Promise.IRun() {
                    @Override
                    public void run(Promise.IResFunc resolve, Promise.IResFunc reject) {
                        // Only one resolver is held: a second check_permission sent before
                        // completion replaces the first. The resolver is stored before the SDK's
                        // pre-step runs.
                        mPermissionFinishedCallback = resolve;
                        m_pSDKBase.doBeforeCheckPermission().Then(new Promise.INext() {
                            @Override
                            public Object accept(Object o) {
                                // Runtime permissions exist from M (API 23). Older versions grant
                                // permissions at install, so completion runs directly.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    startCheckNecessaryPermissions();
                                } else {
                                    doAfterPermissionRequestFinished();
                                }
                                return null;
                            }
                        });
                    }
                });

            case "sendGameEvent":
                // Fire-and-forget: the event goes to SDKLifeMgr and the promise resolves null
                // without waiting for any result.
                SDKLifeMgr.getInstance().onGameEvent(params.getString("event"), params.getJSONObject("params"));
                return Promise.Resolve(null);
            case "login":
                String loginType = params.getString("loginType");
                // getBooleanValue returns false when relogin is absent, so a plain login is the
                // default.
                if (params.getBooleanValue("relogin")) {
                    return m_pSDKBase.relogin(loginType);
                }
                return m_pSDKBase.login(loginType);
            case "logout":
                return m_pSDKBase.onLogout();

            case "askExit":
                return m_pSDKBase.onAskExit();

            case "checkUnopenedOrders":
                // The promise resolves null straight away; the order check is not awaited.
                m_pSDKBase.checkUnopenedOrders();
                return Promise.Resolve(null);

            case "getIAPParam":
                // The script's goodsName key is passed to the SDK as productName.
                int infullType = params.getIntValue("infullType");
                String goodsId = params.getString("goodsId");
                String productName = params.getString("goodsName");
                Log.d(TAG, "getPrepayParam:" + goodsId + ", payType:" + infullType + ", productName:" + productName);
                return m_pSDKBase.getPrepayParam(infullType, goodsId, productName);
            case "iap":
                // The script's orderId is passed as thirdId, while infullType and goodsId are read
                // from the nested orderInfo object rather than from the top level.
                String thirdId = params.getString("orderId");
                JSONObject serverExtra = params.getJSONObject("serverExtra");
                JSONObject clientExtra = params.getJSONObject("orderInfo");
                Log.d(TAG, "sdkPay: serverExtra:" + serverExtra + ",clientExtra:" + clientExtra);
                return m_pSDKBase.pay(clientExtra.getIntValue("infullType"), clientExtra.getString("goodsId"), thirdId, serverExtra, clientExtra);
            case "closeSplash":
                // The null check lets closeSplash be sent any number of times.
                if(null != mSplash){
                    ViewGroup p = (ViewGroup) mSplash.getParent();
                    p.removeView(mSplash);
                    mSplash = null;
                }
                return Promise.Resolve(null);
            case "copyToClipboard":
                this.copyToClipboard(params.getString("text"));
                // Resolves true, which the bridge sends back as {"value":true}.
                return Promise.Resolve(true);
            case "open":
                String url = params.getString("url");
                // http and https URLs open in an in-app WebView overlay; any other scheme is
                // handed to the system. Either way the promise resolves at once, not when the
                // overlay closes.
                if(url.startsWith("http://") || url.startsWith("https://")) {
                    final View popView = LayoutInflater.from(this).inflate(R.layout.webview, null);
                    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    addContentView(popView, frameParams);

                    final WebView webview = popView.findViewById(R.id.webview);
                    webview.setWebChromeClient(new WebChromeClient());
                    webview.setWebViewClient(new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (url.startsWith("http://") || url.startsWith("https://")) {
                                webview.loadUrl(url);
                            } else {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    // Component and selector are cleared so the system, not a name
                                    // in the URL, chooses the handling activity.
                                    intent.setComponent(null);
                                    intent.setSelector(null);
                                    startActivity(intent);
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }

                            return true;
                        }
                    });
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setDomStorageEnabled(true);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        webview.getSettings().setMixedContentMode(
                                WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                    }

                    webview.loadUrl(url);

                    TextView backTxt = popView.findViewById(R.id.backTxt);
                    backTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The back text removes the whole overlay from its parent, returning
                            // to the game view.
                            ViewGroup container = (ViewGroup) popView.getParent();
                            container.removeView(popView);
                        }
                    });

                    View topArea = popView.findViewById(R.id.topArea);
                    ViewGroup.LayoutParams layoutParams = topArea.getLayoutParams();
                    // The spacer at the top of the overlay gets the same height reported to the
                    // script as topSafe.
                    layoutParams.height =  Util.getNotchHeight(this);
                }else{
                    try {
                        // Same browsable VIEW intent as inside the WebView; failures, such as no
                        // matching app, are only printed.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }

                return Promise.Resolve(null);

            case "exitGame":
                // doExit reports the exit event and ends the process after a delay, so the null
                // reply may not reach the script.
                doExit();
                return Promise.Resolve(null);
            case "setKeepScreenOn":
                // getBooleanValue gives false for a missing value, which clears the flag.
                this.setKeepScreenOn(params.getBooleanValue("value"));
                return Promise.Resolve(null);
            case "playNativeVideo":
                return this.playVideo(params.getString("videoName"), params.getBooleanValue("canSkip"));

            case "showRealName":
                return this.m_pSDKBase.showRealName();

            case "finishOrder":
                return this.m_pSDKBase.finishOrder(params);
            default:
                return this.m_pSDKBase.sdkCommand(cmd, params);
        }
    }

    /**
     * The single pending check_permission resolver, cleared when it is used.
     */
    private Promise.IResFunc mPermissionFinishedCallback = null;
    /**
     * Resolvers of sendToJS calls, keyed by message id and removed when the script replies. A
     * reply that never comes leaves its entry in the map.
     */
    private Map<Long, Promise.IResFunc> _nativeCallbackMap = new HashMap<>();
    /**
     * Incremented before each use, so the first message id is 1.
     */
    private long _nativeCallId = 0;
    /**
     * Replies to a script request under its id. Replies go through the same "__nativeCall__"
     * interface as native-initiated calls but carry no cmd.
     */
    public void callbackNative(long id, JSONObject params) {
        JSONObject jsCallback = new JSONObject();
        jsCallback.put("id", id);
        jsCallback.put("params", params);
        nativeAndroid.callExternalInterface("__nativeCall__", jsCallback.toString());
    }
    /**
     * Sends a native-initiated command to the script. A null params becomes an empty object, and
     * the returned promise resolves with the params of the script's reply.
     */
    public Promise sendToJS(String cmd, JSONObject params) {
        final JSONObject data = new JSONObject();
        _nativeCallId += 1;
        data.put("id", _nativeCallId);
        data.put("cmd", cmd);
        data.put("params", null == params ? new JSONObject() : params);
        return new Promise(new Promise.IRun(){
            @Override
            public void run(Promise.IResFunc resolve, Promise.IResFunc reject) {
                _nativeCallbackMap.put(_nativeCallId, resolve);
                nativeAndroid.callExternalInterface("__nativeCall__", data.toString());
            }
        });
    }

    public void setKeepScreenOn(Boolean keepScreenOn) {
        // The flag applies to this window only.
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
    public void copyToClipboard(String text){
        ClipboardManager clipManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Puts plain text on the clipboard; "Label" is only the clip's description.
        ClipData clipData = ClipData.newPlainText("Label", text);
        clipManager.setPrimaryClip(clipData);
    }

    /**
     * Time in ms of the last back press that showed the exit toast; 0 means none is pending.
     */
    private long _lastClickBack = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;//不做任何处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The SDK's exit promise is expected to resolve with a Boolean. false means the SDK
            // did not handle exit, so the default double-press toast runs.
            m_pSDKBase.onAskExit().Then(new Promise.INext() {
                @Override
                public Object accept(Object data) {
                    boolean isOk = (Boolean) data;
                    if (!isOk) {
                        defaultClickBackToast();
                    }
                    return null;
                }
            });
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Exits only when two presses come within 2000 ms. Example: a press at 10000 stores the time
     * and shows the toast; a press at 11500 (1500 ms later) resets to 0 and exits; a press at
     * 13000 instead would start a new window.
     */
    public void defaultClickBackToast() {
        long timeNow = System.currentTimeMillis();
        if(timeNow - _lastClickBack <= 2000) {
            _lastClickBack = 0;
            doExit();
        }else{
            _lastClickBack = timeNow;
            Toast.makeText( this, "再按一次退出游戏", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a confirmation dialog: the positive button only closes it, and the neutral button
     * exits. The dialog can be cancelled.
     */
    public void defaultClickBackAlert() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("退出确认");
        dialog.setMessage("真的要退出游戏吗?");
        dialog.setCancelable(true);
        dialog.setPositiveButton("再玩一会", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog.setNeutralButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                doExit();
            }
        });
        dialog.show();
    }

    /**
     * Reports Report.EXIT, then 500 ms later on a main-thread Handler stops the runtime and ends
     * the process with System.exit(0).
     */
    public void doExit(){
        SDKLifeMgr.getInstance().onGameEvent(Report.EXIT, null);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                nativeAndroid.exitGame();
                System.exit(0);
            }
        }, 500);
    }
}
