/*
 * Declares the callbacks an SDK integration receives from the host: application start and end,
 * each activity lifecycle step, activity and permission results, new intents, configuration
 * changes and named game events carrying JSON parameters.
 */
package com.lorretec.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

public interface ISDKLife {
	void onAppCreate(Application app);
	void onAppTerminate();
	void onCreateBase(Activity activity);
	void onCreate(Bundle savedInstanceState);
	void onRestart();
	void onStart();
	void onResume();
	void onPause();
	void onStop();
	void onDestroy();
	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onNewIntent(Intent intent);
	void onConfigurationChanged(Configuration config);
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	void onPermissionReqFinish();

	void onGameEvent(String name, JSONObject params);
}
