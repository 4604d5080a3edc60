/*
 * A process-wide SDKLifeMgr, created on first use, keeps a list of ISDKLife objects and passes
 * each host callback on to them. Each callback method loops over that list and calls the same
 * method on every entry with the same arguments. The list is the only shared state, and nothing
 * ever removes an entry from it. An SDK registered late therefore sees only the callbacks made
 * after it joined. If one SDK throws, the loop stops and the SDKs after it miss that call.
 */
package com.lorretec.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the registered SDKs and hands every lifecycle call on to each of them, in the order they
 * were registered.
 */
public class SDKLifeMgr implements ISDKLife {
	private static SDKLifeMgr _instance;
	/**
	 * Creates the holder on the first call, and every later call returns that same object.
	 */
	public static SDKLifeMgr getInstance() {
		if (_instance == null) {
			_instance = new SDKLifeMgr();
		}
		return _instance;
	}

	/**
	 * The order of this list is the dispatch order for every callback below.
	 */
	private final List<ISDKLife> mSDKs = new ArrayList<>();

	/**
	 * An SDK already held is not added again, since the app can be created more than once in one
	 * process while this holder lives on.
	 */
	public void register(ISDKLife sdk) {
		// The duplicate check uses the SDK's equals, so an SDK whose equals is not identity-based
		// may be held as a duplicate or refused by mistake.
		if (!mSDKs.contains(sdk)) {
			mSDKs.add(sdk);
		}
	}

	@Override
	public void onAppCreate(Application app) {
		// Each SDK receives the same Application object.
		for (ISDKLife sdk : mSDKs) sdk.onAppCreate(app);
	}

	@Override
	public void onAppTerminate() {
		for (ISDKLife sdk : mSDKs) sdk.onAppTerminate();
	}

	@Override
	public void onCreateBase(Activity activity) {
		for (ISDKLife sdk : mSDKs) sdk.onCreateBase(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		for (ISDKLife sdk : mSDKs) sdk.onCreate(savedInstanceState);
	}

	@Override
	public void onRestart() {
		for (ISDKLife sdk : mSDKs) sdk.onRestart();
	}

	@Override
	public void onStart() {
		for (ISDKLife sdk : mSDKs) sdk.onStart();
	}

	@Override
	public void onResume() {
		for (ISDKLife sdk : mSDKs) sdk.onResume();
	}

	@Override
	public void onPause() {
		for (ISDKLife sdk : mSDKs) sdk.onPause();
	}

	@Override
	public void onStop() {
		for (ISDKLife sdk : mSDKs) sdk.onStop();
	}

	@Override
	public void onDestroy() {
		for (ISDKLife sdk : mSDKs) sdk.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The same Intent object is handed to every SDK in turn, so a change one SDK makes to it
		// is visible to the SDKs after it.
		for (ISDKLife sdk : mSDKs) sdk.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNewIntent(Intent intent) {
		for (ISDKLife sdk : mSDKs) sdk.onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		for (ISDKLife sdk : mSDKs) sdk.onConfigurationChanged(config);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The arrays are shared by reference, so a change one SDK makes to them is visible to the
		// SDKs after it.
		for (ISDKLife sdk : mSDKs) sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onPermissionReqFinish() {
		for (ISDKLife sdk : mSDKs) sdk.onPermissionReqFinish();
	}

	@Override
	public void onGameEvent(String name, JSONObject params) {
		// The params object is shared by reference in the same way, and may be null if the caller
		// passed null.
		for (ISDKLife sdk : mSDKs) sdk.onGameEvent(name, params);
	}
}
