package com.syverio.client.api.entity;

/**
 * What the game asks a channel to charge: its trade number, the product (its store id), the amount
 * and the game's extra data.
 */
public class PayInfo {
	private String gameTradeNo;
	private String productId;
	private String amount;
	private String ext;

	public String getGameTradeNo() {
		return gameTradeNo;
	}

	public void setGameTradeNo(String gameTradeNo) {
		this.gameTradeNo = gameTradeNo;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
}
