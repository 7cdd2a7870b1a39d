package com.syverio.client.core.service;

import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;

public class OrderService {
	/** Cancels a created order; there is no order server here, so it is logged. */
	public static void cancelOrder(String channelId, String planId, CreateOrderResponse response) {
		XGLog.i("cancel order " + response.getTradeNo() + " of channel " + channelId + ", plan " + planId);
	}
}
