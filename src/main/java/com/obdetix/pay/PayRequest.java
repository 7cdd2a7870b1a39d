package com.obdetix.pay;

import android.text.TextUtils;

/**
 * A purchase the game asks for: the product (its Google Play sku), the amount and the game's extra
 * data; the server's order id and trade number once ordered.
 */
public class PayRequest {

	private static PayRequest payRequest;

	private String skuName;
	private String amount;
	private String ext;
	private String channelId;
	private String orderId;
	private String tradeNo;

	public PayRequest(String skuName, String amount, String ext) {
		this.skuName = skuName;
		this.amount = amount;
		this.ext = ext;
	}

	/**
	 * The purchase asked for now; null when there is none.
	 */
	public static PayRequest getPayRequest() {
		return payRequest;
	}

	public static void setPayRequest(PayRequest request) {
		payRequest = request;
	}

	/**
	 * A legal request names a product and a positive amount.
	 */
	public boolean check() {
		if (TextUtils.isEmpty(skuName) || TextUtils.isEmpty(amount)) {
			return false;
		}
		try {
			return Double.parseDouble(amount) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public String getSkuName() {
		return skuName;
	}

	public String getAmount() {
		return amount;
	}

	public String getExt() {
		return ext;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}
}
