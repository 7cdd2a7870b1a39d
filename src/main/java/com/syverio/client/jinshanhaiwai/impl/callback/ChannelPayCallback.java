/*
 * Holds the context for one payment (the game's PayInfo, the server order response and the game's
 * PayCallBack) and turns channel pay outcomes into PayResult codes before forwarding them. Success
 * gives 200, failure 2000, unknown result 2090, and cancel 2100; cancel also cancels the server
 * order first. The channel's raw code is stored as the channel code string.
 */
package com.syverio.client.jinshanhaiwai.impl.callback;

import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.service.OrderService;

public class ChannelPayCallback {

	private PayCallBack payCallBack;
	private PayInfo payInfo;
	private CreateOrderResponse response;
	private String channelId;
	/**
	 * One PayResult, created in the constructor, is reused by every handler, so a later event
	 * overwrites the code, message and channel code of an earlier one.
	 */
	private PayResult payResult = null;

	public ChannelPayCallback(String cId, PayCallBack payCallBack, PayInfo payInfo, CreateOrderResponse response) {
		this.channelId = cId;
		this.payCallBack = payCallBack;
		this.payInfo = payInfo;
		this.response = response;
		// Starts as code 2000 with the game trade number and the server trade number from the
		// created order.
		this.payResult = new PayResult(2000, null, payInfo.getGameTradeNo(), response.getTradeNo(), "", "");
	}

	public void onPayCancel(int errorCode) {
		payResult.setCode(2100);
		payResult.setMsg("Pay canceled");
		payResult.setChannelCode("" + errorCode);
		// Cancel is the only outcome that tells OrderService, and it does so before the game is
		// notified.
		OrderService.cancelOrder(channelId, XGChannelUtil.getPayPlanIdByChannelId(channelId), response);
		payCallBack.onPayCancel(payInfo, payResult);
		XGLog.d("cancel in PayCallback. ");
	}

	/**
	 * 支付失败。
	 */
	public void onPayFail(int errorCode) {
		payResult.setCode(2000);
		payResult.setMsg("Pay failed");
		payResult.setChannelCode("" + errorCode);
		payCallBack.onPayFail(payInfo, payResult);
		XGLog.d("fail in PayCallback. ");
	}

	/**
	 * 支付超时。
	 */
	public void onPayOther(int errorCode) {
		// GlobalCallback sends logical pay code 8000 here.
		payResult.setCode(2090);
		payResult.setMsg("Pay result unkown");
		payResult.setChannelCode("" + errorCode);
		payCallBack.onPayOthers(payInfo, payResult);
		XGLog.d("timeout in PayCallback. ");
	}

	/**
	 * 支付成功。
	 */
	public void onPaySuccess(int errorCode) {
		payResult.setCode(200);
		payResult.setMsg("Succes.");
		payResult.setChannelCode("" + errorCode);
		payCallBack.onPaySuccess(payInfo, payResult);
		XGLog.d("end to PayCallback.");
	}

}
