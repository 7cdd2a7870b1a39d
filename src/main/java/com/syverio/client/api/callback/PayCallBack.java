/*
 * The four outcomes a channel reports for one payment; each gets the original request and a
 * PayResult carrying the codes and trade numbers.
 */
package com.syverio.client.api.callback;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;

public interface PayCallBack {
	public void onPaySuccess(PayInfo payInfo, PayResult payResult);

	public void onPayFail(PayInfo payInfo, PayResult payResult);

	public void onPayCancel(PayInfo payInfo, PayResult payResult);

	public void onPayOthers(PayInfo payInfo, PayResult payResult);
}
