package com.syverio.client.api.utils;

import com.syverio.client.api.SYVERIO;

public class XGChannelUtil {
	/** The login channel is the one channel SYVERIO holds. */
	public static boolean isLoginChannel(String channelId) {
		return channelId != null && channelId.equals(SYVERIO.getInstance().getChannelId());
	}

	/** One plan per channel: the login plan is named by the login channel's id. */
	public static String getLoginPlanId() {
		return SYVERIO.getInstance().getChannelId();
	}

	public static String getPayPlanIdByChannelId(String channelId) {
		return channelId;
	}
}
