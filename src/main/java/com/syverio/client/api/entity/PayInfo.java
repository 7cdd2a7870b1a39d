package com.syverio.client.api.entity;

/** What the game asks a channel to charge. */
public class PayInfo {
	private String gameTradeNo;

	public String getGameTradeNo() {
		return gameTradeNo;
	}

	public void setGameTradeNo(String gameTradeNo) {
		this.gameTradeNo = gameTradeNo;
	}
}
