/*
 * Supplies the ISDKLife callbacks, all empty defaults except onCreateBase, plus shared helpers:
 * forwarding calls to the hosting MainActivity, delayed tasks on a static Handler, merging
 * permission lists and a static SharedPreferences slot. onCreateBase must run before the
 * activity-based helpers do anything. Until then mActivity is null: sendToJS and doExit only log,
 * and the back-key helpers do nothing.
 */
package com.lorretec.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.lorretec.game.Promise;
import com.lorretec.lhs.MainActivity;

public abstract class  SDKCommon implements  ISDKLife{
	private static final String TAG = "SDKCommon";
	/**
	 * Set only by onCreateBase; the helpers cast it to MainActivity, so the hosting activity has
	 * to be that class.
	 */
	protected Activity mActivity;
	protected SharedPreferences mSharedPreferences = null;
	/**
	 * Created when the class loads and bound to the looper of the thread loading it; runDelay
	 * posts through it.
	 */
	private static Handler s_handler = new Handler();
	/**
	 * Without an activity it logs and returns an already-resolved Promise of null instead of
	 * throwing.
	 */
	public Promise sendToJS(String function, JSONObject obj) {
		if (mActivity != null)
			return ((MainActivity) mActivity).sendToJS(function, obj);
		Log.e(TAG, "sendToJS function failed because mActivity is null");
		return Promise.Resolve(null);
	}
	public void defaultClickBackToast() {
		if (mActivity != null)
			((MainActivity) mActivity).defaultClickBackToast();
	}
	public void defaultClickBackAlert()
	{
		if (mActivity != null)
			((MainActivity) mActivity).defaultClickBackAlert();
	}
	public void runDelay(Runnable runnable, long delaytime) { //毫秒
		s_handler.postDelayed(runnable, delaytime);
	}
	public Promise onAskExit() { //返回true表示已经处理 不要继续退出游戏了。
		return Promise.Resolve(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	@Override
	public void onAppCreate(Application app) {

	}

	@Override
	public void onAppTerminate() {

	}

	@Override
	public final void onCreateBase(Activity activity) {
		mActivity = activity;
		mSharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

	}

	public void doExit() {
		if (mActivity != null)
			((MainActivity) mActivity).doExit();
		else
			Log.e(TAG, " doExit failed because mActivity is null");
	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onConfigurationChanged(Configuration config) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onPermissionReqFinish() {
	}

	public String[] optionalPermissions() { //可选权限
		return new String[0];
	}

	/**
	 * Concatenates in order and keeps duplicates, e.g. {A,B} and {B,C} give {A,B,B,C}; a null
	 * array throws NullPointerException.
	 */
	protected static String[] mergePermissions(String[] permissions1, String[] permissions2){
		String[] total = new String[permissions1.length + permissions2.length];
		int index = 0;
		for(int i=0;i<permissions1.length;i++){
			total[index++] = permissions1[i];
		}
		for(int i=0;i<permissions2.length;i++){
			total[index++] = permissions2[i];
		}
		return total;
	}

	@Override
	public void onGameEvent(String name, JSONObject params) {

	}

	/**
	 * Static slot separate from the per-instance mSharedPreferences; getSharedPref returns null
	 * until initSharedPreferences has been called.
	 */
	private static SharedPreferences sSharedPreferences;
	public static void initSharedPreferences(SharedPreferences pref) {
		sSharedPreferences = pref;
	}
	public static SharedPreferences getSharedPref(){
		return sSharedPreferences;
	}
}
