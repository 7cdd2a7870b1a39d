package com.syverio.client.core.entity;

/** The order created for a payment; its trade number identifies it. */
public class CreateOrderResponse {
	private String tradeNo;

	public CreateOrderResponse(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getTradeNo() {
		return tradeNo;
	}
}
