/*
 * Adapts the game-facing channel interface to the KSGameSdk, GameAccount and Google payment
 * libraries for the "jinshanhaiwai" channel. onCreate stores the activity, builds a Session from
 * the configured app id and key, and binds one static GlobalCallback to GameAccount events. Login,
 * logout, share and advert calls go to KSGameSdk, while their results come back as GameAccount
 * events that GlobalCallback hands to AccountCallback. pay first creates a server order, puts a
 * ChannelPayCallback for that order on the shared GlobalCallback, and then starts the Google
 * purchase. advertContent and share post work through the stored activity, so onCreate must run
 * before them.
 */
package com.syverio.client.jinshanhaiwai.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.obdetix.KingSoftConfig;
import com.obdetix.distributors.Google;
import com.obdetix.pay.PayRequest;
import com.obdetix.sdk.GameAccount;
import com.obdetix.sdk.KSGameSdk;
import com.obdetix.sdk.Session;
import com.obdetix.sdk.interf.KSCallbackListener;
import com.obdetix.sdk.interf.KSCallbackListenerNullException;
import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.service.OrderService;
import com.syverio.client.inner.XGChannel;
import com.syverio.client.jinshanhaiwai.impl.callback.AccountCallback;
import com.syverio.client.jinshanhaiwai.impl.callback.ChannelPayCallback;
import com.syverio.client.jinshanhaiwai.impl.callback.GlobalCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class XGChannelImpl extends XGChannel {

	
	/**
	 * Config keys read through XGInfo in onCreate and login.
	 */
	public static final String PARAM_APPID = "jinshanhaiwai_appId";
	public static final String PARAM_APPKEY = "jinshanhaiwai_appKey";
	/**
	 * Only the exact value "true" turns debug on; a missing key or any other value leaves it off.
	 */
	public static final String KEY_DEBUG_MODE="debugMode";
	/**
	 * Static, so every instance of this class feeds one listener; each pay call replaces its pay
	 * callback, so only the latest payment receives pay events.
	 */
	private static GlobalCallback globCallback = new GlobalCallback();
	/**
	 * Set in onCreate and used to post advertContent and share onto the UI thread; before onCreate
	 * those calls throw a NullPointerException.
	 */
	private Activity mActivity;
	
	public boolean isLogined = false;
	
	/**
	 * Returns "success" as soon as the request is queued on the UI thread; a failure inside the
	 * runnable is only logged and never reaches the caller.
	 */
	public String advertContent(final String tagIndex, XGGenericCallBack callback, String exdata) {
		XGLog.i("start to advertContent.");
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					HashMap<String, Object> imap = new HashMap<String, Object>();
					imap.put("type", "0");
					imap.put("tag", tagIndex);
					KSGameSdk.getInstance().advertContent(imap);
					XGLog.i("finish in advertContent.");
				} catch (Exception e) {
					XGLog.w("failed in advertContent. Exception is " + e.getMessage());
				}
			}
		});
		return "success";
	}

	public void exit(Activity activity, ExitCallBack exitCallback, String exdata) {
		// The exit callback is told there is no channel exit dialog only for a login channel; for
		// any other channel nothing is called.
		if (XGChannelUtil.isLoginChannel(getChannelId())) {
			if (exitCallback != null) {
				exitCallback.onNoChannelExiter();
			}
		}
	}

	@Override
	public String getChannelId() {
		return "jinshanhaiwai";
	}

	@Override
	public boolean isMethodSupported(String method) {
		// Only "advertContent" is reported as supported, compared ignoring case.
		if ("advertContent".equalsIgnoreCase(method)) {
			return true;
		}
		return false;
	}

	/**
	 * 登录
	 */
	@Override
	public void login(Activity activity, String exdata) {
		XGLog.d("start to  login calling...");
		try {
			// The listener body is empty, so its status is ignored; the login outcome reaches the
			// game when GlobalCallback gets a GameAccount login event. Only the null-listener
			// exception is caught here, and it is reported as login failure 1100.
			KSGameSdk.getInstance().initSDK(activity, Session.isDebug(),
					XGInfo.getValue(PARAM_APPID), XGInfo.getValue(PARAM_APPKEY),
					new KSCallbackListener<String>() {

						@Override
						public void callback(int status, String data) {
						}
					});
		} catch (KSCallbackListenerNullException e) {
			mUserCallBack.onLoginFail(1100, "登录失败", "");
			e.printStackTrace();
		}
		XGLog.d("login finish...");
	}

	/**
	 * 注销
	 */
	@Override
	public void logout(Activity activity, String exdata) {
		XGLog.d("start to logout calling");
		// The logout result is reported later, through GlobalCallback.onLogoutSuccess and then
		// AccountCallback.
		KSGameSdk.getInstance().logout();
		XGLog.d("end in  logout ");
	}

	@Override
	public void onCreate(Activity activity) {
		XGLog.d("start to onCreate.");
		this.mActivity = activity;
		try {
			// The Session object is not kept; the constructor is called for its effect on the SDK.
			new Session(
					XGInfo.getValue(XGChannelImpl.PARAM_APPID),
					XGInfo.getValue(XGChannelImpl.PARAM_APPKEY));
			Session.setDebug("true".equals(XGInfo.getValue(KEY_DEBUG_MODE)));
			// The account callback is set before the listener is bound, so login events never
			// reach a GlobalCallback whose accountCallback is still null.
			globCallback.setAccountCallBack(new AccountCallback(mUserCallBack, getChannelId()));
			GameAccount.getInstance().bindEventListener(globCallback);
			if (XGChannelUtil.isLoginChannel(getChannelId())) {
				mUserCallBack.onInitSuccess(200, "Succes.","");
			}
		} catch (Exception e) {
			XGLog.e("Init failed", e);
			if (XGChannelUtil.isLoginChannel(getChannelId())) {
				mUserCallBack.onInitFail(1000, "Init failed", null);
			}
		}
	}

	@Override
	public void onResume(Activity activity) {
		// Keeps the SDK's current activity in step with the activity being resumed.
		Session.setCurrentActivity(activity);
	}

	@Override
	public void openUserCenter(Activity activity, String exdata) {
		KSGameSdk.getInstance().showUserInfo();
	}

	@Override
	public void pay(Activity mActivity, PayInfo payInfo, PayCallBack callback) {
		XGLog.d("start to pay.");
		// The order is created on the server first because ChannelPayCallback copies its trade
		// number into every PayResult and cancels this order if the user cancels.
		CreateOrderResponse response = OrderService.createOrder(getChannelId(),
				XGChannelUtil.getPayPlanIdByChannelId(getChannelId()), payInfo);
		// The outcome reaches the game through the GlobalCallback bound in onCreate.
		globCallback.setChannelPayCallback(new ChannelPayCallback(getChannelId(), callback, payInfo, response));
		HashMap<String, Object> config = new HashMap<String, Object>();
		// The public key comes from KingSoftConfig, not from the XGInfo values used elsewhere.
		config.put("googlePublicKey", KingSoftConfig.getValue("googlePublicKey"));
		ArrayList<PayRequest> products = new ArrayList<PayRequest>();
		products.add(new PayRequest(payInfo.getProductId(), payInfo.getAmount(), payInfo.getExt()));
		// The Google client is set up again with this config on every pay call, then buys the
		// single product built from productId, amount and ext.
		Google.getInstance(mActivity).init(config).pay(products);
		XGLog.d("end in pay.");
	}

	@Override
	public boolean share(final Activity activity, final ShareInfo shareInfo, ShareCallBack shareCallBack) 
	{
		XGLog.d("start to share by jinshanhaiwai");
		// This posts through the stored mActivity, not the activity parameter.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				HashMap<String, Object> imap = new HashMap<String, Object>();
				
				//1为facebook 2为twitter
				if ("twitter".equalsIgnoreCase(shareInfo.getShareChannel())) 
				{
					imap.put("channel", "2");
				} else 
				{
					imap.put("channel", "1");
				}
				// A null or empty picture path gives a link share with title and content;
				// otherwise only the image path is sent.
				if (TextUtils.isEmpty(shareInfo.getSharePicturePath())) 
				{
					imap.put("shareType", "link");
					imap.put("shareLink", shareInfo.getShareLinkUrl());
					imap.put("shareName", shareInfo.getShareTitle());
					imap.put("shareDescription", shareInfo.getShareContent());
				} else 
				{
					imap.put("shareType", "image");
					imap.put("imageUrl", shareInfo.getSharePicturePath());
				}
				KSGameSdk.getInstance().share(imap);
			}
		});
		XGLog.d("end in  share ");
		// The result comes from the superclass right away, before the SDK share has run on the UI
		// thread.
		return super.share(activity, shareInfo, shareCallBack);
	}

}
