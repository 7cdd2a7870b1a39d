/*
 * Sends the passport bind request for a view and handles the JSON reply. When the reply code is 1,
 * it shows a success toast, opens popup 5003 through PopupActivity.show, and finishes the activity
 * unless it is already finishing. Any other code is shown as the message ReturnCode maps it to.
 * JSON errors are printed, and request failures have an empty handler.
 */
package com.obdetix.ui.model;

import android.app.Activity;
import android.widget.Toast;

import com.obdetix.ReturnCode;
import com.obdetix.api.HttpMethod;
import com.obdetix.api.http.HttpResponse;
import com.obdetix.log.KLog;
import com.obdetix.ui.PopupActivity;
import com.obdetix.ui.view.XoyoConfirmBindPassportView;
import com.obdetix.utils.CommonMethod;
import com.obdetix.utils.JSONObjectUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class XoyoConfirmBindPassportModel {
	private String TAG = XoyoConfirmBindPassportModel.class.getSimpleName();
	private Activity mActivity;
	private XoyoConfirmBindPassportView mView;

	public XoyoConfirmBindPassportModel(Activity activity, XoyoConfirmBindPassportView view) {
		// When activity is null, only an error is logged and both fields stay unset.
		if(activity == null){
			KLog.error(TAG, "ModifyPhoneModel", "Cant find Activity", null);
		}else{
			mActivity = activity;
			mView = view;
		}
	}
	/**
	 * 绑定帐号
	 */
	public void onSuccessPassport(boolean isAutoBind) {
		// isAutoBind is passed through unchanged as the last argument of the request.
		HttpMethod.bindPassportCall(mView, new HttpResponse.RequestListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = JSONObjectUtil.getJsonObj(result);
					// getInt throws JSONException if "code" is missing or not numeric; the catch
					// below only prints it.
					int code = jsonObject.getInt("code");
					if (code == 1) {// 帐号绑定成功，返回绑定首页
						CommonMethod.runOnUiToast(mActivity, CommonMethod.getString("ACCOUNT_BIND_SUCCESS"),
								Toast.LENGTH_LONG);
						PopupActivity.show(5003, null);
						// Skipping finish on an activity that is already finishing avoids a second
						// finish request.
						if (!mActivity.isFinishing()) {
							mActivity.finish();
						}
					} else {
						CommonMethod.runOnUiToast(mActivity, ReturnCode.getCodeMsg(code),
								Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorType) {
			}
		}, isAutoBind);
	}
}
