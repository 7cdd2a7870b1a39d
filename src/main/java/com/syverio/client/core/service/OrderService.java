package com.syverio.client.core.service;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;

import java.util.UUID;

public class OrderService {
	/** Creates the order of a payment; there is no order server here, so it is made and logged. */
	public static CreateOrderResponse createOrder(String channelId, String planId, PayInfo payInfo) {
		CreateOrderResponse response = new CreateOrderResponse(UUID.randomUUID().toString());
		XGLog.i("create order " + response.getTradeNo() + " of channel " + channelId + ", plan " + planId
				+ " for " + payInfo.getGameTradeNo());
		return response;
	}

	/** Cancels a created order; there is no order server here, so it is logged. */
	public static void cancelOrder(String channelId, String planId, CreateOrderResponse response) {
		XGLog.i("cancel order " + response.getTradeNo() + " of channel " + channelId + ", plan " + planId);
	}
}
