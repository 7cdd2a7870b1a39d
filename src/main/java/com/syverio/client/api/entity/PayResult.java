package com.syverio.client.api.entity;

/** A pay outcome for the game: its code and message, both trade numbers and the channel's code. */
public class PayResult {
	private int code;
	private String msg;
	private String gameTradeNo;
	private String tradeNo;
	private String channelCode;
	private String channelMsg;

	public PayResult(int code, String msg, String gameTradeNo, String tradeNo, String channelCode, String channelMsg) {
		this.code = code;
		this.msg = msg;
		this.gameTradeNo = gameTradeNo;
		this.tradeNo = tradeNo;
		this.channelCode = channelCode;
		this.channelMsg = channelMsg;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

}
