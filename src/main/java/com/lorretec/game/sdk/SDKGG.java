/*
 * Connects the SDK hooks to Facebook and Google sign-in, to Google Play Billing for in-app
 * products, and to AppsFlyer and Facebook event logging. onAppCreate starts attribution. onCreate
 * builds the billing client, starts connecting it and registers the login callbacks, so it must
 * run before login, pay, finishOrder or checkUnopenedOrders use those fields. A payment runs from
 * payInner through a product query and the billing screen to onPurchaseChanged. That method
 * answers the pending pay when the purchase matches currentOrder and sends each purchased item to
 * the script side as receiptCheck. The script side later passes the purchase token to finishOrder
 * to consume it.
 */
package com.lorretec.game.sdk;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;
import com.lhs.gg.R;
import com.lorretec.game.AppConfig;
import com.lorretec.game.Promise;
import com.lorretec.game.Report;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDKGG extends SDKBase {
	/**
	 * Static handler used only to schedule billing connection attempts, apart from the base
	 * class's runDelay handler.
	 */
	private static Handler handler = new Handler();
	private BillingClient billingClient;
	/**
	 * Request code given to startActivityForResult for Google sign-in and matched in
	 * onActivityResult to pick out its result.
	 */
	final private int GG_LOGIN_REQ_CODE = 306652803;
	private GoogleSignInClient googleSignInClient;
	private CallbackManager callbackManager;
	private AppEventsLogger fbLogger;
	/**
	 * Order id from the latest payInner call, empty at start; onPurchaseChanged compares it with
	 * each purchase's account id to decide whether the pending pay is answered.
	 */
	private String currentOrder = "";
	@Override
	public void onAppCreate(Application app) {
		// Listener for receiving conversion data, then init the SDK
		AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
			@Override
			public void onConversionDataSuccess(Map<String, Object> conversionData) {
				for (String attrName : conversionData.keySet()) {
					Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
				}
			}

			@Override
			public void onConversionDataFail(String errorMessage) {
				Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> conversionData) {
				for (String attrName : conversionData.keySet()) {
					Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
				}
			}

			@Override
			public void onAttributionFailure(String errorMessage) {
				Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
			}
		};

		// The listener is registered by init before start begins tracking; Facebook app events are
		// then activated for the same application.
		AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, app);
		AppsFlyerLib.getInstance().start(app);
		AppEventsLogger.activateApp(app);
	}

	/**
	 * Every purchase update from the billing client goes to onPurchaseChanged, the same path
	 * checkUnopenedOrders uses.
	 */
	private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			onPurchaseChanged(billingResult, purchases);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Purchase updates are routed to mPurchasesUpdatedListener, and the first connection
		// attempt is scheduled with no delay.
		billingClient = BillingClient.newBuilder(mActivity)
				.setListener(mPurchasesUpdatedListener)
				.enablePendingPurchases()
				.build();
		connectBillingService(false);

		fbLogger = AppEventsLogger.newLogger(mActivity);
		callbackManager = CallbackManager.Factory.create();
		// Facebook login outcomes arrive here once onActivityResult hands results to
		// callbackManager. Success goes through onLoginWithAccessToken, while cancel and error
		// resolve the login with an err message.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				onLoginWithAccessToken(loginResult.getAccessToken());
			}

			@Override
			public void onCancel() {
				onLoginError("Login canceled");
			}

			@Override
			public void onError(FacebookException e) {
				onLoginError(e.getLocalizedMessage());
			}
		});

		// Configure Google Sign In
		String serverClientId = mActivity.getString(R.string.server_client_id);
		// Requests the email, the id and an ID token for serverClientId; onActivityResult passes
		// that token on in the login result.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestIdToken(serverClientId)
				.requestId()
				.build();
		googleSignInClient = GoogleSignIn.getClient(mActivity, gso);
	}

	/**
	 * Used both for a fresh Facebook login and for a cached unexpired token. It resolves the login
	 * with the Facebook user id, the access token string and the app id under extend.
	 */
	private void onLoginWithAccessToken(AccessToken token) {
		Log.e(TAG, "登录成功");
		String uid = token.getUserId();
		JSONObject extraInfo = new JSONObject();
		extraInfo.put("appId", token.getApplicationId());
		onLoginSucc(uid, token.getToken(), extraInfo);
	}

	/**
	 * A failed setup or a disconnect schedules another attempt 3000 ms later, with no limit on
	 * attempts. Only the first call, with delay false, runs on the next handler turn with 0 delay.
	 */
	private void connectBillingService(final boolean delay) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				billingClient.startConnection(new BillingClientStateListener() {
					@Override
					public void onBillingSetupFinished(BillingResult billingResult) {
						if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							connectBillingService(true);
							Log.e(TAG, billingResult.getDebugMessage());
						} else {
							Log.i(TAG, "######################################");
							Log.i(TAG, "BillingClient connected");
							Log.i(TAG, "######################################");
						}
					}

					@Override
					public void onBillingServiceDisconnected() {
						Log.e(TAG, "onBillingServiceDisconnected!!!");
						connectBillingService(true);
					}
				});
			}
		}, delay ? 3000 : 0);
	}

	/**
	 * With an OK result, only items in PURCHASED state are handled. An item whose account id
	 * equals currentOrder answers the pending pay as success before its receipt is sent. Items for
	 * other orders, such as ones found by checkUnopenedOrders, are only sent for receipt checking.
	 * Only the first sku of each purchase is reported.
	 */
	private void onPurchaseChanged(BillingResult billingResult, List<Purchase> purchases) {
		switch (billingResult.getResponseCode()) {
			case BillingClient.BillingResponseCode.OK:
				for (Purchase purchase :
						purchases) {
					if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
						String centerOrderId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
						if(currentOrder.equals(centerOrderId)){
							onPaySucc(null);
						}
						JSONObject params = new JSONObject();
						params.put("type", AppConfig.infullType());
						params.put("token", purchase.getPurchaseToken());
						params.put("data", purchase.getOriginalJson());
						params.put("sign", purchase.getSignature());
						params.put("skus", purchase.getSkus().get(0));
						params.put("centerOrderId", centerOrderId);
						sendToJS("receiptCheck", params);
					}
				}
				break;
			// User cancel, and any other non-OK result with an empty debug message, resolve as
			// cancel (ret 2); a non-OK result with a message resolves as an error carrying that
			// message.
			case BillingClient.BillingResponseCode.USER_CANCELED:
				onPayCancel();
				break;
			default:
				if (billingResult.getDebugMessage().isEmpty()) {
					onPayCancel();
				} else {
					onPayError(billingResult.getDebugMessage());
				}
				break;
		}
	}

	@Override
	protected void loginInner(String loginType) {
		if(loginType == null || loginType.equals("fb_")){
			AccessToken token = AccessToken.getCurrentAccessToken();
			if(token != null && !token.isExpired()){
				onLoginWithAccessToken(token);
			}else{
				LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
			}
		}else if(loginType.equals("gg_")){
			Intent signInIntent = googleSignInClient.getSignInIntent();
			mActivity.startActivityForResult(signInIntent, GG_LOGIN_REQ_CODE);
		}

	}

	@Override
	public Promise onLogout() {
		LoginManager.getInstance().logOut();
		return Promise.Resolve(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GG_LOGIN_REQ_CODE) {
			GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (signInResult == null) {
				onLoginError("Login failed");
			} else if (!signInResult.isSuccess()) {
				if (signInResult.getStatus().getStatusCode() == Status.RESULT_CANCELED.getStatusCode()) {
					onLoginError("Login canceled");
				} else {
					onLoginError("Login failed: " + signInResult.getStatus().toString());
				}
			} else {
				GoogleSignInAccount acct = signInResult.getSignInAccount();
				String idTokenString = acct.getIdToken();
				JSONObject extraInfo = new JSONObject();
				String appId = mActivity.getString(R.string.server_client_id);
				extraInfo.put("appId", appId);
				extraInfo.put("idTokenString", idTokenString);
				onLoginSucc(null, null, extraInfo);
			}
		}
	}

	@Override
	public Promise getPrepayParam(int infullType, String propIndex, String orderId) {
		JSONObject extraInfo = new JSONObject();
		String appId = "com.lorretec.lhs";
		extraInfo.put("appId", appId);
		return Promise.Resolve(extraInfo);
	}

	@Override
	protected void payInner(int infullType, String propId, String orderId, JSONObject playerData, JSONObject orderInfo) {
		if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
			onPayError("Server is not connected");
			return;
		}
		currentOrder = orderId;
		// The product id is built from propId. For example, propId "gold1" gives
		// "com.lorretec.lhs.gold1".
		Promise promise = queryProduct("com.lorretec.lhs." + propId);
		promise.Then(new Promise.INext() {
			@Override
			public Object accept(Object arg) {
				SkuDetails details = (SkuDetails) arg;
				Log.i(TAG, details.getOriginalJson());
				BillingFlowParams flowParams = BillingFlowParams.newBuilder()
						.setObfuscatedAccountId(orderId)
						.setSkuDetails(details)
						.build();
				BillingResult result = billingClient.launchBillingFlow(mActivity, flowParams);
				if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					onPayError("Pay failed: " + result.getResponseCode());
					Log.d(TAG, result.getDebugMessage());
				}
				return null;
			}
		}).Catch(new Promise.INext() {
			@Override
			public Object accept(Object arg) {
				onPayError(arg.toString());
				return null;
			}
		});
	}

	/**
	 * Resolves with the SkuDetails only when exactly one match comes back. Zero or several matches
	 * reject with "no SKU detail", and a non-OK response rejects with its response code.
	 */
	private Promise queryProduct(String skuId) {
		return new Promise((resolve, reject) -> {
			List<String> skuList = new ArrayList<>();
			skuList.add(skuId);
			SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
			params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

			billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(BillingResult billingResult,
												 List<SkuDetails> skuDetailsList) {
					if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
						reject.accept("fetch SKU detail failed: " + billingResult.getResponseCode());
						Log.d(TAG, billingResult.getDebugMessage());
					}else {
						if(skuDetailsList.size() == 1){
							resolve.accept(skuDetailsList.get(0));
						}else{
							reject.accept("no SKU detail");
						}
					}
				}
			});
		});
	}

	@Override
	public Promise finishOrder(JSONObject orderInfo) {
		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
						.setPurchaseToken(orderInfo.getString("token"))
						.build();


		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					Log.i(TAG, purchaseToken + " 消耗完成");
				}
			}
		};

		billingClient.consumeAsync(consumeParams, listener);
		return Promise.Resolve(null);
	}

	@Override
	public void onGameEvent(String name, JSONObject params) {
		double priceUSD = 0;
		switch (name) {
			case Report.REGISTER:
				Map<String, Object> map = new HashMap<>();
				map.put("af_registration_method", "fb");
				AppsFlyerLib.getInstance().logEvent(mActivity.getApplication(), "af_complete_registration", map);
				fbLogger.logEvent("register");
				break;
			case Report.LOGIN:
				map = new HashMap<>();
				AppsFlyerLib.getInstance().logEvent(mActivity.getApplication(), "af_login", map);
				fbLogger.logEvent("login");
				break;
			case Report.LEVEL:
				map = new HashMap<>();
				JSONObject playerData = params.getJSONObject("playerData");
				int level = playerData.getIntValue("roleLevel");
				map.put("af_level", level);
				AppsFlyerLib.getInstance().logEvent(mActivity.getApplication(), "af_level_achieved", map);
				fbLogger.logEvent("level", map2bundle(map));
				break;
			case Report.PAY:
				JSONObject orderInfo = params.getJSONObject("orderInfo");
				// payAmount is divided by 100, e.g. 499 becomes 4.99, and sent with moneyType as
				// the currency; Currency.getInstance throws if moneyType is null or not a
				// supported ISO 4217 code.
				priceUSD = orderInfo.getDoubleValue("payAmount") / 100.0f;
				map = new HashMap<>();
				map.put("af_revenue", priceUSD);
				map.put("af_content_type", "Goods");
				map.put("af_content_id", orderInfo.getString("propId"));
				map.put("af_currency", orderInfo.getString("moneyType"));
				AppsFlyerLib.getInstance().logEvent(mActivity.getApplication(), "af_purchase", map);
				fbLogger.logPurchase(BigDecimal.valueOf(priceUSD), Currency.getInstance(orderInfo.getString("moneyType")));
				break;
		}
	}

	/**
	 * Stores each value as its string form, e.g. level 12 becomes "12"; a null value throws
	 * NullPointerException.
	 */
	private Bundle map2bundle(Map<String, Object> map) {
		Bundle b = new Bundle();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			b.putString(entry.getKey(), entry.getValue().toString());
		}
		return b;
	}

	@Override
	public void checkUnopenedOrders() {
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult,
												 List<Purchase> list) {
				onPurchaseChanged(billingResult, list);
			}
		});
	}
}
