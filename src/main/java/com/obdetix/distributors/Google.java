/*
 * Sends SDK login and payment requests to popup screens, and when a popup calls activatePayView it
 * runs a Google Play in-app billing purchase from start to finish. pay saves the first PayRequest.
 * activatePayView checks the login, sets up an IabHelper, validates the saved request and asks the
 * server for an order id and trade number. activateHelperPay then launches the purchase with the
 * order id as developer payload. The purchase callback checks that payload against
 * expectedPayload, reports the result to the game's event listener and to payListeners, passes the
 * signed receipt to HttpMethod.noticAddrCall and consumes the item. The helper, the setup flag and
 * the expected payload are instance state shared by these asynchronous callbacks.
 */
package com.obdetix.distributors;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.util.IabHelper;
import com.google.android.util.IabResult;
import com.google.android.util.Inventory;
import com.google.android.util.Purchase;
import com.obdetix.KingSoftAccount;
import com.obdetix.api.HttpMethod;
import com.obdetix.api.http.HttpResponse;
import com.obdetix.log.KLog;
import com.obdetix.pay.PayRequest;
import com.obdetix.sdk.GameAccount;
import com.obdetix.sdk.Session;
import com.obdetix.ui.PopupActivity;
import com.obdetix.ui.ViewType;
import com.obdetix.utils.CommonMethod;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Google extends Distributors{
	
	private static final String TAG = "GoogleSDK";
	/**
	 * Created lazily by getInstance and reused after that.
	 */
	private static Google _instance = null;
	/**
	 * Static, so the activity passed to the most recent getInstance call replaces any earlier one.
	 */
	private static Activity mActivity = null;
	
	/**
	 * Set by init from the "googlePublicKey" entry and passed to every new IabHelper.
	 */
	private String base64EncodedPublicKey = null;
	
	/**
	 * Rebuilt on each activatePayView call and set to null by dispose once a purchase flow ends.
	 */
	private IabHelper helper = null;
	
	/**
	 * Written into every PayRequest before the order request is sent.
	 */
	private String channelId = "404";
	
	/**
	 * True from startSetup until its setup callback runs; a second activatePayView call in that
	 * window only shows a "preparing" toast.
	 */
	private boolean inHelperSetup = false;
	
	/**
	 * Order id of the purchase in progress; verifyDeveloperPayload compares the payload that comes
	 * back with it.
	 */
	private String expectedPayload = null;
	
	/**
	 * Always returns the same instance, but stores the argument as the current activity on every
	 * call.
	 */
	public static Google getInstance(Activity mActivity) {
		if (_instance == null) {
			_instance = new Google();
		}
		Google.mActivity = mActivity;
		return _instance;
	}
	
	public static Activity getCurrentActivity(){
		return mActivity;
	}
	
	/**
	 * Set only when init finds a public key, so it stays null until such an init succeeds.
	 */
	public static Google _activeGoogle = null;
	public static void setActiveGoogle(Google google){
		Google._activeGoogle = google;
	}
	
	public static Google getActiveGoogle(){
		return Google._activeGoogle;
	}
	
	@Override
	public Distributors init(HashMap<String, Object> configInfo) {
		Distributors distributor = this;
		if (!isGooglePlayServiceAvailable(Session.getCurrentContext())) {
			CommonMethod.runOnUiToast(Session.getCurrentActivity(), "Google Play Service is NOT available.",
					Toast.LENGTH_SHORT);
			distributor = null;
		}else if(configInfo.containsKey("googlePublicKey")){
			// toString is applied to the stored value, so any object type is accepted as the key.
			this.base64EncodedPublicKey = configInfo.get("googlePublicKey").toString();
			Google.setActiveGoogle(this);
		}else{
			CommonMethod.runOnUiToast(Session.getCurrentActivity(), CommonMethod.getString("COM_GOOGLE_DISTRIBUTORS_INIT_TIPS1"), Toast.LENGTH_SHORT);
			distributor = null;
		}
		return distributor;
	}
	
	public static boolean isGooglePlayServiceAvailable(Context context) {
		int ret = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// Only ConnectionResult.SUCCESS counts as available; every other status code returns
		// false.
		if (ret == ConnectionResult.SUCCESS) {
			return true;
		}
		return false;
	}
	
	public IabHelper getHelper(){
		return helper;
	}

	@Override
	public void login() {
		PopupActivity.show(60011, null);
	}
	
	@Override
	public void logout() {
	}
	
	@Override
	public void pay(ArrayList<PayRequest> products) {
		// Only the first request is kept; for a list of three, items 1 and 2 are dropped. A null
		// or empty list saves null, which activatePayView later rejects with the PAY_REQUEST_EMPTY
		// toast.
		PayRequest.setPayRequest(products == null || products.isEmpty() ? null : products.get(0));
		PopupActivity.show(6001, null);
	}

	/**
	 * Runs on the popup activity and finishes it on every failure branch; after a successful order
	 * request the activity stays open for the purchase flow.
	 */
	public void activatePayView(final Activity mActivity,
			final ArrayList<PayRequest> payRequests) {

		// Without a logged-in account, login is started and the pay screen closes instead of
		// waiting.
		if (!KingSoftAccount.getInstance().isLogin()) {
			CommonMethod.runOnUiToast(Session.getCurrentActivity(), CommonMethod.getString("KS_NOT_LOGING"), Toast.LENGTH_SHORT);
			KingSoftAccount.getInstance().login();
			mActivity.finish();
			return;
		}

		helper = new IabHelper(mActivity.getApplicationContext(),
				base64EncodedPublicKey);

		if (inHelperSetup) {
			CommonMethod.runOnUiToast(mActivity, CommonMethod.getString("COM_GOOGLE_ACTIVATEHELPERPAY_GOOGLEPLAY_IS_PREPARING"), Toast.LENGTH_SHORT);
		} else {
			inHelperSetup = true;
			helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {

					// Cleared before the result is checked, so a failed setup does not block later
					// calls.
					inHelperSetup = false;

					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						Log.d(TAG, "Problem setting up In-app Billing: " + result.getMessage());
						Toast.makeText(Session.getCurrentActivity(),CommonMethod.getString("COM_GOOGLE_ACCOUNT_ERROR"), Toast.LENGTH_SHORT).show();
						mActivity.finish();
						return;
					}
					Log.d(TAG, "Hooray, IAB is fully set up! " + result);

					// Reads the request saved by pay; it is null when pay got no products.
					PayRequest item = PayRequest.getPayRequest();

					if (item == null) {
						CommonMethod.runOnUiToast(mActivity, CommonMethod.getString("PAY_REQUEST_EMPTY"), Toast.LENGTH_SHORT);
						PopupActivity.setBackLsnrHandlerStatus(false);
						mActivity.finish();
					} else {
						// Requests that fail check never reach the order server.
						if (!item.check()) {
							CommonMethod.runOnUiToast(mActivity,
									CommonMethod.getString("PAY_PARAMETER_ILLEGAL"), Toast.LENGTH_SHORT);
							PopupActivity.setBackLsnrHandlerStatus(false);
							mActivity.finish();
						} else {
							// In debug sessions only, an owned "android.test.purchased" item is
							// consumed so the static test product can be bought again. This query
							// runs alongside the order request below.
							if(Session.isDebug()){
								// 清除重复购买的商品
								helper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener(){

									@Override
									public void onQueryInventoryFinished(
											IabResult result, Inventory inv) {
										if(result.isFailure()){
											KLog.debug(TAG, "activatePayView", "Google Play Query callback.Result:"+ result);
											mActivity.finish();
										}else{
											if(inv.hasPurchase("android.test.purchased")){
												helper.consumeAsync(inv.getPurchase("android.test.purchased"), null);
												KLog.debug(TAG, "activatePayView", "consumeAsync test purchased");
											}
										}
									}
								});
							}
							final PayRequest payRequest = item;

							// Set before orderAddrCall, which receives the whole request.
							payRequest.setChannelId(channelId);

							HttpMethod.orderAddrCall(mActivity, payRequest,
									new HttpResponse.RequestListener() {
										public void onSuccess(String response) {
											int returnCode = 0;
											try {
												JSONObject jsonData = new JSONObject(
														response);

												returnCode = jsonData
														.getInt("returnCode");

												// Code 1 copies orderId and tradeNo into the request
												// and starts the purchase. Code 806 sets bind view
												// type 1003, opens popup 5001 and closes this
												// screen. Any other code just closes it.
												if (returnCode == 1) {
													payRequest
															.setOrderId(jsonData
																	.getString("orderId"));
													payRequest
															.setTradeNo(jsonData
																	.getString("tradeNo"));

													// 准备谷歌支付流程
													activateHelperPay(mActivity,payRequest);

												} else if (returnCode == 806) {
													ViewType.setBind(1003);
													PopupActivity.show(5001,null);
													mActivity.finish();
												} else {
													mActivity.finish();
												}

											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										// On a network failure the back-handler status is reset
										// and the screen is closed.
										public void onFailure(int statusCode) {
											PopupActivity
													.setBackLsnrHandlerStatus(false);
											mActivity.finish();
										}
									});

						}
					}

				}
			});
		}

	}

	/**
	 * Launches the purchase for the request's SKU with its orderId as developer payload, and the
	 * callback checks that payload. The helper must already be set up. Always returns true; the
	 * real outcome arrives through the callback.
	 */
	public boolean activateHelperPay(final Activity mActivity,
			final PayRequest payRequest) {

		final String payload = payRequest.getOrderId();
		final String skuName = payRequest.getSkuName();
		// Stored before launch so the callback can compare the payload that Play returns.
		expectedPayload = payload;

		if (helper != null) {
			// flagEndAsync clears the helper's in-progress marker, so launchPurchaseFlow is not
			// refused while the debug inventory query from activatePayView is still marked as
			// running.
			helper.flagEndAsync();
		}

		// 10001 is passed as the request code, and the order id as payload.
		helper.launchPurchaseFlow(mActivity, skuName, 10001,
				new IabHelper.OnIabPurchaseFinishedListener() {
					public void onIabPurchaseFinished(IabResult result,
							Purchase purchase) {
						KLog.debug(TAG, "activateHelperPay",
								"Purchase finished: " + result
										+ ", purchase: " + purchase);

						// On failure, any returned purchase is consumed first. Code 7 then goes
						// through inventory recovery, and other codes report onPayFail; both paths
						// finish the activity.
						if (result.isFailure()) {
							// consume purchased item on error
							if (purchase != null) {
								helper.consumeAsync(purchase, null);
							}

							// If the error is item already owned (7), you
							// should consume it
							if (result.getResponse() == 7) {

								// Recovery looks up the SKU in the inventory and consumes it, then
								// reports the consume result; if the SKU is not there, the query
								// result is reported. The activity is finished straight away,
								// before these callbacks run.
								helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

											@Override
											public void onQueryInventoryFinished(
													IabResult result,
													Inventory inventory) {

												if (result.isFailure()) {
													// handle error
													complain(result
															.getResponse(),
															payload,
															"Failed to query inventory: "
																	+ result);
													return;
												}

												Purchase purchase = inventory
														.getPurchase(skuName);

												if (purchase != null) {
													helper.consumeAsync(
															purchase,
															new IabHelper.OnConsumeFinishedListener() {

																@Override
																public void onConsumeFinished(
																		Purchase purchase,
																		IabResult result) {
																	// Called even when consume succeeds, so listeners
																	// get onUncaughtMessage with response 0 rather than
																	// onUserCanceled.
																	complain(result
																			.getResponse(),
																			payload,
																			"On consume finished: "
																					+ result);
																	setWaitScreen(false);
																	dispose();
																}
															});
												} else {
													complain(
															result.getResponse(),
															payload,
															"Error purchasing: "
																	+ result);
													setWaitScreen(false);
													dispose();
												}
											}
										});
								mActivity.finish();
							} else {
								// Send error when purchase failed

								GameAccount.getInstance().getEventListener()
										.onPayFail(
												result.getResponse(),
												payRequest.getOrderId(),
												payRequest.getTradeNo(),
												payRequest.getExt());

								complain(result.getResponse(), payload,
										"Error purchasing: " + result);
								setWaitScreen(false);
								dispose();

							}

							mActivity.finish();
							return;

						}

						// A payload that does not match is reported with response 0, which
						// complain sends to onUncaughtMessage.
						if (!verifyDeveloperPayload(purchase)) {
							complain(0, payload,
									"Error purchasing. Authenticity verification failed.");
							setWaitScreen(false);
							dispose();

							mActivity.finish();
							return;
						}

						// Starts empty, so if the original JSON fails to parse the server is sent
						// "{}".
						JSONObject jData = new JSONObject();

						try {
							// 原始Json中加入signature
							jData = new JSONObject(
									purchase.getOriginalJson());
							jData.put("signature", purchase.getSignature());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						// The game is told of success with response 0 before the server
						// notification and the consume.
						GameAccount.getInstance().getEventListener().onPaySuccess(0, payRequest.getOrderId(), payRequest.getTradeNo(), payRequest.getExt());
						
						// The notification result is ignored; both callbacks are empty.
						HttpMethod.noticAddrCall(mActivity, payRequest, jData.toString(), new HttpResponse.RequestListener() {
							
							@Override
							public void onSuccess(String result) {
								
							}
							
							@Override
							public void onFailure(int statusCode) {
								
							}
						});

						// Consuming lets the same SKU be bought again; the helper is dropped only
						// after the consume finishes.
						helper.consumeAsync(purchase,new IabHelper.OnConsumeFinishedListener() {
											public void onConsumeFinished(
													Purchase purchase,
													IabResult result) {
												dispose();
											}
										});

						// Registered pay listeners are told of success after the game's event
						// listener.
						if (payListeners.size() > 0) {
							for (PayListener payListener : payListeners) {
								payListener.onSuccess();
							}
						}

						mActivity.finish();
					}

				}, payload);

		return true;
	}

	/**
	 * True only for a non-null payload equal to expectedPayload: if order "A1" was sent and "A1"
	 * comes back, it is true; a null payload is false.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		// The developer payload must match the order id sent with the purchase.
		return payload != null && payload.equals(expectedPayload);
	}

	/**
	 * Only drops the reference; the next activatePayView builds a new helper.
	 */
	protected void dispose() {
		if (helper != null) {
			helper = null;
		}
	}

	/**
	 * Empty, so the calls in the purchase flow change nothing on screen.
	 */
	void setWaitScreen(boolean set) {
	}

	/**
	 * For -1005 each listener gets onUserCanceled(payload). Any other code sends onUncaughtMessage
	 * with a map; for example, response 6 and payload "A1" give {"response":6,"payload":"A1"}. The
	 * message is logged as an error in both cases.
	 */
	void complain(int response, String payload, String message) {

		// -1005: user cancelled
		if (response == -1005) {
			if (payListeners.size() > 0) {
				for (PayListener payListener : payListeners) {
					payListener.onUserCanceled(payload);
				}
			}
		} else {
			if (payListeners.size() > 0) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("response", response);
				params.put("payload", payload);
				for (PayListener payListener : payListeners) {
					payListener.onUncaughtMessage(payload, message, params);
				}
			}
		}

		Log.e(TAG, "**** GoogleSDK Error: " + message);

	}

}
