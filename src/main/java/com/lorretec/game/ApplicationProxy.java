/*
 * Runs application startup and shutdown work for the host Application, but only in the main
 * process. On create it loads the manifest meta-data into AppConfig and opens a private
 * shared-preferences store for SDKCommon. It then registers SDKBase with SDKLifeMgr and forwards
 * the create event to it. Terminate is forwarded the same way. Other processes skip all of this.
 */
package com.lorretec.game;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import com.lorretec.game.sdk.SDKBase;
import com.lorretec.game.sdk.SDKCommon;
import com.lorretec.game.sdk.SDKLifeMgr;

import java.util.List;

/** 虚拟Application类，给主工程数据初始化 */
public class ApplicationProxy {

    private static ApplicationProxy _instance;
    /**
     * Created on the first call and reused after that.
     */
    public static ApplicationProxy getInstance() {
        if (_instance == null) {
            _instance = new ApplicationProxy();
        }
        return _instance;
    }

    private Application _application;
    /**
     * Null until first asked, then caches whether this process is the app's main process.
     */
    private Boolean _isMainProcess = null;

    public void onCreate(Application application) {
        // Stored before isMainProcess runs, because that check needs it for the system service and
        // the package name.
        _application = application;
        if (!isMainProcess()) {
            return;
        }

        // 读取Meta-data
        ApplicationInfo appInfo;
        Bundle metaData;
        try {
            appInfo = _application.getPackageManager().getApplicationInfo(_application.getPackageName(), PackageManager.GET_META_DATA);
            metaData = appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            metaData = new Bundle();
        }
        // Config and preferences are set up first, so they are in place before the SDK lifecycle
        // callbacks start in onAppCreate.
        AppConfig.init(metaData);
        SDKCommon.initSharedPreferences(_application.getSharedPreferences("GAME_PREF", Context.MODE_PRIVATE));
        SDKLifeMgr.getInstance().register(SDKBase.getInstance());
        SDKLifeMgr.getInstance().onAppCreate(_application);
    }

    public void onTerminate() {
        // Mirrors onCreate: SDKs are registered only in the main process, so a secondary process
        // forwards nothing.
        if (!isMainProcess()) {
            return;
        }
        SDKLifeMgr.getInstance().onAppTerminate();
    }

    protected boolean isMainProcess() {
        if (_isMainProcess == null) {
            _initIsMainProcess();
        }
        return _isMainProcess;
    }

    private void _initIsMainProcess() {
        // Finds this process by pid in the running-process list. It counts as main only when its
        // name equals the package name, so a process named with a colon suffix after the package
        // name is not main. A null list or no match also counts as not main.
        ActivityManager manager = (ActivityManager) _application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            _isMainProcess = false;
            return;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == Process.myPid()) {
                _isMainProcess = info.processName.equals(_application.getPackageName());
                return;
            }
        }
        _isMainProcess = false;
    }
}
