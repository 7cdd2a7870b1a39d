package com.syverio.client.api.callback;

public interface ExitCallBack {
	/** The channel has no exit dialog of its own; the game shows its own. */
	public void onNoChannelExiter();
}
