/*
 * Holds the one process-wide SDK object and turns its asynchronous login and payment flows into
 * Promises. The static initializer picks the subclass named by the sdk_impl metadata entry by
 * reflection. login, relogin and pay store the Promise's resolve function in a field and then call
 * the subclass hook. The subclass reports back through onLoginSucc/onLoginError or the onPay*
 * methods, which call that stored function once and clear it. Each flow keeps one pending
 * resolver, so starting a new login or pay before the last one reports replaces the earlier
 * resolver, and this class no longer calls it.
 */
package com.lorretec.game.sdk;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lorretec.game.AppConfig;
import com.lorretec.game.Promise;
import com.lorretec.game.main.R;

public abstract  class SDKBase extends SDKCommon {
	protected static final String TAG = "SDKBase";
	static private SDKBase _instance=null;
	static {
		try {
			String clsname = AppConfig.getMetaData().getString("sdk_impl");
			_instance = (SDKBase) Class.forName(clsname).newInstance();
		}
		catch(ClassNotFoundException e) {
			Log.d(TAG,"no sdk impl");
		}
		catch(Exception e) {
			e.printStackTrace();
			Log.e(TAG,"sdk impl create error !!!");
		}

		if(_instance == null) {
			// Fallback whose login and pay hooks do nothing, so this class never answers the
			// Promises from login and pay, and getPrepayParam yields null rather than a Promise.
			_instance = new SDKBase() { //默认空实现 无sdk的模式

				@Override
				protected void loginInner(String loginWay) { }

				@Override
				protected void payInner(int infullType, String propId, String orderId, JSONObject playerData, JSONObject orderInfo) { }

				@Override
				public Promise getPrepayParam(int infullType, String propIndex, String orderId) {
					return null;
				}
			};
		}
	}
	public static SDKBase getInstance() {
		return _instance;
	}

	/**
	 * Shape of the login result. It is serialised with fastjson and parsed back, so callers get a
	 * JSONObject with uid, token, err and extend keys, and null fields are left out under
	 * fastjson's default settings.
	 */
	private static class SDKLoginCallBackData {
		public String uid, token, err;
		public JSONObject extend;
	}
	/**
	 * Needs onCreateBase to have run, because it inflates from mActivity; with a null root the
	 * layout's own root params are not applied.
	 */
	public View createSplash() {
		return LayoutInflater.from(mActivity).inflate(R.layout.splash, null);
	}
	public int agentID() {
		return AppConfig.agentID();
	}
	public String firstName() {
		return AppConfig.firstName();
	}

	protected abstract void loginInner(String loginType);
	private Promise.IResFunc mloginCallback = null;
	/**
	 * reject is never used: a failed login still resolves, with only the err field set.
	 */
	public Promise login(String loginType) {
		return new Promise((resolve, reject) ->{
			mloginCallback = resolve;
			loginInner(loginType); //放在下边，防止同步返回
		});
	}
	/**
	 * Same resolver handling as login, but goes through reloginInner, which subclasses may
	 * override and which by default is plain loginInner.
	 */
	public Promise relogin(String loginType) {
		return new Promise((resolve, reject) -> {
			mloginCallback = resolve;
			reloginInner(loginType);
		});
	}
	protected void reloginInner(String loginType) {
		loginInner(loginType);
	}
	/**
	 * The field is cleared before accept, so a late second report for the same attempt is dropped,
	 * and a login started from inside the resolver keeps its own callback; with nothing pending
	 * the result is only logged.
	 */
	private void onLoginCallback(SDKLoginCallBackData data) {
		String str = JSONObject.toJSONString(data);
		Log.d(TAG,"LoginCallback:"+str);
		if(mloginCallback != null) {
			Promise.IResFunc tmp = mloginCallback;
			mloginCallback = null;
			tmp.accept(JSONObject.parseObject(str));
		}
	}
	protected void onLoginSucc(String uid, String token, JSONObject data) {
		SDKLoginCallBackData tmp = new SDKLoginCallBackData();
		tmp.uid = uid;
		tmp.token = token;
		tmp.extend = data;
		onLoginCallback(tmp);
	}
	protected void onLoginError(String errmsg) {
		SDKLoginCallBackData tmp = new SDKLoginCallBackData();
		tmp.err = errmsg;
		onLoginCallback(tmp);
	}

	public Promise onLogout() {
		return Promise.Resolve(false);
	}
	/**
	 * Asks the script side to log out through sendToJS, with no payload.
	 */
	public void doLogout() {
		sendToJS("doLogout",null);
	}

	public Promise sdkCommand(String cmd, JSONObject data) {
		return Promise.Resolve(null);
	}
	protected abstract void payInner(int infullType, String propId, String orderId, JSONObject playerData, JSONObject orderInfo);
	private Promise.IResFunc mPayCallback = null;
	/**
	 * Final so every payment passes through the stored resolver; like login it only resolves, with
	 * the object built in onPayResultInner.
	 */
	public final Promise pay(int infullType, String propId, String orderId, JSONObject playerData, JSONObject orderInfo) {
		return new Promise((resolve, reject) -> {
			mPayCallback = resolve;
			payInner(infullType, propId, orderId, playerData, orderInfo);
		});
	}
	/**
	 * Builds {ret, errMsg?, ext?} with ret 0 success, 1 error, 2 cancel, -1 unknown and -3
	 * timeout, as chosen by the wrappers below; for example onPayError("x") resolves with {ret:1,
	 * errMsg:"x"}.
	 */
	private void onPayResultInner(int code , String errmsg, JSONObject orderInfo) {
		Log.d(TAG,"onPayResultInner:"+code+",error="+errmsg+",ext="+orderInfo);

		JSONObject res = new JSONObject();
		res.put("ret",code);
		if(errmsg != null)
			res.put("errMsg", errmsg);
		if(orderInfo != null)
			res.put("ext",orderInfo);
		if(mPayCallback != null) {
			Promise.IResFunc tmp = mPayCallback;
			mPayCallback = null;
			tmp.accept(res);
		}
	}
	protected void onPaySucc(JSONObject orderInfo) {
		onPayResultInner(0, null, orderInfo);
	}
	protected void onPayError(String errmsg) {
		onPayResultInner(1, errmsg, null);
	}
	protected void onPayCancel() {
		onPayResultInner(2, null, null);
	}
	protected void onPayUnknown() {
		onPayResultInner(-1, null, null);
	}
	protected void onPayTimeout() {
		onPayResultInner(-3,null,null);
	}
	/**
	 * Captures the current resolver and checks later whether that same one is still pending; if
	 * the payment already finished or a newer pay replaced it, the delayed check does nothing. For
	 * example startPayTimeout(30) runs the check 30000 ms later through runDelay.
	 */
	protected void startPayTimeout(long timeoutSec) {
		if(mPayCallback == null)
			return;
		Promise.IResFunc callbackTmp = mPayCallback;
		runDelay(new Runnable() {
			@Override
			public void run() {
				if(mPayCallback == callbackTmp)
					onPayTimeout();
			}
		}, timeoutSec*1000);
	}

	public abstract Promise getPrepayParam(int infullType, String propId, String orderId);
	public Promise finishOrder(JSONObject orderInfo) { //定单完成回调
		return Promise.Resolve(null);
	}
	/**
	 * Default resolves true; subclasses may override it.
	 */
	public Promise doBeforeCheckPermission() {
		return Promise.Resolve(true);
	}
	public Promise showRealName() {
		return Promise.Resolve(null);
	}
	public void checkUnopenedOrders() { //检测未成功定单

	}
}
