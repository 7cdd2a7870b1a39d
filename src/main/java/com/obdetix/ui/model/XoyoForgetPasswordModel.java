/*
 * Runs the forgot-password flow for a view. forgetPwd checks the account name and asks the server
 * for recovery contacts. The reply decides whether a 60-second countdown starts for the email or
 * the phone. resetPwd then sends the captcha and the new password. Between calls the model keeps
 * the account id, the captcha, a countdown count and the bTooQuick flag. bTooQuick and delayCount
 * block repeat requests until unlockTimer clears them. A successful reset stores any returned
 * token, shows user info, cancels the DelayTimer and finishes the activity.
 */
package com.obdetix.ui.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.obdetix.KingSoftAccount;
import com.obdetix.KingSoftAccountData;
import com.obdetix.api.HttpMethod;
import com.obdetix.api.http.HttpResponse;
import com.obdetix.api.model.ForgetPasswordResult;
import com.obdetix.log.KLog;
import com.obdetix.ui.ViewType;
import com.obdetix.ui.view.XoyoForgetPasswordView;
import com.obdetix.utils.AndroidUtil;
import com.obdetix.utils.CommonMethod;
import com.obdetix.utils.DelayTimer;
import com.obdetix.utils.DialogUtil;
import com.obdetix.utils.SdkPreference;
import com.obdetix.utils.StringUtil;

import org.json.JSONObject;

public class XoyoForgetPasswordModel {
	private String TAG = XoyoForgetPasswordModel.class.getSimpleName();
	private Activity mActivity;
	private XoyoForgetPasswordView mView;
	private String passportId;
	private String verifCode;
	private boolean bTooQuick = false;
	private String encrPhone;
	private String encrEmail;
	private String second;
	/**
	 * Above zero means a countdown is running; sendMsg only sends a request when this is zero or
	 * less.
	 */
	private int delayCount = 0;

	public XoyoForgetPasswordModel(Activity activity, XoyoForgetPasswordView view) {
		if (activity == null) {
			KLog.error(TAG, "ForgetPasswordModel", "Cant find Activity", null);
		} else {
			KLog.debug(TAG, "ForgetPasswordModel", "init Model..");
			mActivity = activity;
			mView = view;
			// The unit text appended to countdown numbers, e.g. "60" + second.
			second = CommonMethod.getString("SECOND");
		}
	}

	public XoyoForgetPasswordView getView() {
		return mView;
	}

	private void forgotPassword() {
		HttpMethod.forgetPasswordcall(mView, new HttpResponse.RequestListener() {
			@Override
			public void onSuccess(String result) {

				ForgetPasswordResult fpResult = new ForgetPasswordResult();
				fpResult.fromJSON(result);

				// Both values are pushed to the view, even when one of them is empty.
				getView().setEmail(fpResult.getEmail());
				getView().setPhoneNumber(fpResult.getPhone());
				// Email takes priority: if the reply has both email and phone, only the email
				// branch runs.
				if (!TextUtils.isEmpty(fpResult.getEmail())) {
					delayCount = 60;
					DelayTimer.setDelay(delayCount);
					// Old extras are cleared first, so a masked phone left from an earlier send
					// does not remain beside a new email entry.
					DelayTimer.clearExtra();
					DelayTimer.setExtra("encrEmail", fpResult.getEmailDisplay());
					DelayTimer.setExtra("passportId", passportId);
					DelayTimer.start(delayCount);
					onSuccessSendSMS(fpResult.getEmailDisplay());
				} else if (!TextUtils.isEmpty(fpResult.getPhone())) {
					delayCount = 60;
					DelayTimer.setDelay(delayCount);
					DelayTimer.clearExtra();
					DelayTimer.setExtra("encrPhone", fpResult.getPhoneDisplay());
					DelayTimer.setExtra("passportId", passportId);
					DelayTimer.start(delayCount);
					onSuccessSendSMS(fpResult.getPhoneDisplay());
				} else {
					CommonMethod.runOnUiToast(mActivity, CommonMethod.getString("COM_KINGSOFT_PASSPORT_NOT_EXIT"), Toast.LENGTH_SHORT);
				}

			}

			@Override
			public void onFailure(int errorType) {
			}
		});
	}

	public void sendMsg() {
		// This is the resend path. After a send, delayCount is 60, so calls are ignored until
		// unlockTimer sets it to 0.
		if (delayCount <= 0) {
			forgotPassword();
		}
	}

	private void onSuccessSendSMS(String encrPhone) {
		if (ViewType.getViewType() != 4) {
			ViewType.setViewType(4);
		}
		getView().showCaptchaPage();

		// The count is read back from DelayTimer, so the view shows the timer's own delay, e.g.
		// 60.
		delayCount = DelayTimer.getDelay();
		getView().setCountdown(delayCount + "", second, CommonMethod.getString("COM_KINGSOFT_CAPTCHA_RESEND"));

		// While this flag is true, forgetPwd only shows the too-quick toast.
		bTooQuick = true;
		CommonMethod.runOnUiToast(mActivity, CommonMethod.getString("ACCOUNT_FIND_PASSWORD_PHONE") + encrPhone, Toast.LENGTH_SHORT);
		getView().setReSendDelay(true);
		getView().setReSendText(delayCount + second);
		getView().setShowToastText(encrPhone);

	}

	/**
	 * 发送重置密码请求
	 */
	private void resetPassword() {
		HttpMethod.resetPasswordcall(mView, new HttpResponse.RequestListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject job = new JSONObject(result);
					int code = job.getInt("code");
					// Only code 1 has an effect; other codes leave the page unchanged, and parse
					// errors are just printed.
					if (code == 1) {
						ViewType.setViewType(ViewType.DEFAULT);
						String xoyoToken = job.optString("token");
						// The token is stored, and auto-login enabled, only when the reply carries
						// a non-empty token.
						if (!TextUtils.isEmpty(xoyoToken)) {
							SdkPreference.setAuthToken(xoyoToken);
							KingSoftAccountData.getInstance().setPassportToken(xoyoToken);
							SdkPreference.setAutoLogin(true);
							ViewType.setAutoLogin(true);
						}
						KingSoftAccount.getInstance().showUserInfo();
						// 取消倒计时
						DelayTimer.cancel();
						// 关闭页面
						if (!mActivity.isFinishing()) {
							mActivity.finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorType) {

			}
		});
	}

	/**
	 * 忘记密码点击发送
	 */
	public void forgetPwd(String name) {
		getView().setPassport(name);
		// The name is written into the view before this check, so the view keeps it even when the
		// request is refused.
		if (bTooQuick) {
			CommonMethod.runOnUiToast(mActivity, CommonMethod.getString("COM_KINGSOFT_HTTP_RESPONSENAME_TOO_QUICK"), Toast.LENGTH_SHORT);
		} else {
			passportId = getView().getPassport();

			AndroidUtil.hideKeyBoard(mActivity);
			if (TextUtils.isEmpty(passportId)) {
				CommonMethod.runOnUiToast(mActivity, CommonMethod.getString("ACCOUNT_REGISTER_FIELDS_ERROR"), Toast.LENGTH_SHORT);
			} else {
				forgotPassword();
				// Auto-login is turned off in preferences right after the recovery request is
				// issued.
				SdkPreference.setAutoLogin(false);
			}
		}
	}

	public void callPhone() {
		String dialogTitle = CommonMethod.getString("COM_KINGSOFT_DIALOG_TITLE");
		// The support number string is inserted into the dialog message and also used as the
		// number dialled.
		String dialogCallMsg = String.format(CommonMethod.getString("COM_KINGSOFT_DIALOG_CALL_MSG"),
				CommonMethod.getString("COM_KINGSOFT_CUSTOMER_SERVICE_MSG2_1"));
		String yes = CommonMethod.getString("COM_KINGSOFT_DEVICE_YES");
		String no = CommonMethod.getString("COM_KINGSOFT_DEVICE_NO");

		DialogUtil.confirm(mActivity, dialogTitle, dialogCallMsg, yes, no,
				new DialogUtil.ConfirmListener() {
					@Override
					protected void onConfirm() {
						Intent intent = new Intent();
						// ACTION_CALL dials directly rather than opening the dialer, which on
						// Android requires the CALL_PHONE permission.
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:"
								+ CommonMethod.getString("COM_KINGSOFT_CUSTOMER_SERVICE_MSG2_1")));
						mActivity.startActivity(intent);
					}

					@Override
					protected void onCancel() {
						// nothing
					}
				});

	}

	/**
	 * 重置密码
	 */
	public void resetPwd(String captcha, String pwd) {

		// The inputs go through the view's setters and are read back through its getters, so
		// validation sees what the view returns.
		getView().setVerifCode(captcha);
		getView().setPassword(pwd);

		String password = getView().getPassword();
		verifCode = getView().getVerifCode();

		AndroidUtil.hideKeyBoard(mActivity);
		if (TextUtils.isEmpty(verifCode)) {
			CommonMethod.runOnUiToast(mActivity, CommonMethod.getString("ACCOUNT_FIND_PASSWORD_CAPTCHA"), Toast.LENGTH_SHORT);
		} else if (StringUtil.isPasswordRegular(mActivity, password)) {
			resetPassword();
		}
	}

	/**
	 * unlock timer
	 */
	public void unlockTimer() {
		// Clears both guards, so forgetPwd and sendMsg can send again, and turns off the view's
		// resend delay.
		bTooQuick = false;
		delayCount = 0;
		getView().setReSendDelay(false);
	}
}
