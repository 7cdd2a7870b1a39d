/*
 * Registers a passport by email in two steps. sendEmail checks the address, and isExistPassport
 * asks the server about it; only code 701 moves on to sendEmailMsg. On success sendEmailMsg starts
 * a 60-second shared DelayTimer, saves the address as the "emailnum" extra and switches the view
 * to the code-and-password step. checkSendStatus restores that step from the extra when the page
 * opens again. doRegisterEmail checks the code, the password and the agreement box before
 * doRegisterPassport sends the registration.
 */
package com.obdetix.ui.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Toast;

import com.obdetix.ReturnCode;
import com.obdetix.api.HttpMethod;
import com.obdetix.api.http.HttpResponse.RequestListener;
import com.obdetix.log.KLog;
import com.obdetix.sdk.GameAccount;
import com.obdetix.ui.PopupActivity;
import com.obdetix.ui.ViewData;
import com.obdetix.ui.ViewType;
import com.obdetix.ui.view.XoyoLoginPageView;
import com.obdetix.ui.view.XoyoRegisterEmailView;
import com.obdetix.utils.CommonMethod;
import com.obdetix.utils.DelayTimer;
import com.obdetix.utils.JSONObjectUtil;
import com.obdetix.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class XoyoRegisterEmailModel {
	
	private Activity mActivity;
    private XoyoRegisterEmailView mView;
    private String TAG = XoyoRegisterEmailModel.class.getSimpleName();
    private String emailNumber;
    private String verifCode;
    private String password;
    private String second;
    // 计时器剩余时间
    private int delayCount = 0;
    /**
     * Result of the agreement checkbox from the last doRegisterEmail call.
     */
    private boolean checkServiceProtocol = true;
    
    public XoyoRegisterEmailModel (Activity activity, XoyoRegisterEmailView view) {
    	if (activity == null) {       
            KLog.error(TAG, "ModifyEmailModel", "Cant find Activity", null);           
       } else {
           // 初始化本地变量
           KLog.debug(TAG, "ModifyEmailModel", "init Model..");           
           this.mActivity = activity;
           this.mView = view;
           second = CommonMethod.getString("SECOND");           
       }
    }
    
    public XoyoRegisterEmailView getView() {
        return mView;
    }
    
    /**
     * A non-empty "emailnum" extra means a code was already sent, so the address and the code step
     * are restored without a new request.
     */
    public void checkSendStatus () {
    	if(!TextUtils.isEmpty(DelayTimer.getExtra("emailnum"))){			
    		emailNumber = DelayTimer.getExtra("emailnum");
    		mView.setEmail(emailNumber);
    		setPasswordUI();
		}
    }
    
    /**
     * The empty check uses the value read back from the view, while the format check uses the raw
     * argument.
     */
    public void sendEmail(String email){
		getView().setEmail(email);
		emailNumber = getView().getEmail();
		if (TextUtils.isEmpty(emailNumber)) {
			CommonMethod.runOnUiToast(mActivity, "The email can not be empty", Toast.LENGTH_SHORT);
		} else if (!StringUtil.isEmail(email)) {
			CommonMethod.runOnUiToast(
					mActivity, "Registered mail format is incorrect", Toast.LENGTH_SHORT);
		} else {
				isExistPassport();
		}
	}
    
    /**
     * Code 701 goes on to send the code and returns. Code 705 or 1 shows the already-registered
     * toast, and other codes show the ReturnCode message. Each non-701 code then reports the raw
     * response to the event listener as a registration failure. Parse errors are ignored.
     */
    private void isExistPassport() {
    	HttpMethod.isExistEmailPassportCall(mView, true, new RequestListener() {
			
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					int code = obj.getInt("code");
					if (701 == code) {
						sendEmailMsg();
						return;
					}else  if (705 == code || 1 == code) {
						CommonMethod.runOnUiToast(mActivity, 
								CommonMethod.getString("ACCOUNT_ALREADY_REGISTER"), Toast.LENGTH_SHORT);
					}else {
						CommonMethod.runOnUiToast(mActivity, 
								ReturnCode.getCodeMsg(code), Toast.LENGTH_SHORT);
					}
					GameAccount.getInstance().getEventListener().onRegistToPassportFail(response, "");
				} catch (JSONException e) {
				}           	
			}
			@Override
			public void onFailure(int statusCode) {             
			}
		});
	}
    
    /**
     * No request is sent while delayCount is above zero. Code 1 sets it to 60 and clears the
     * DelayTimer extras before saving, so only this address remains.
     */
    public void sendEmailMsg(){
    	if(delayCount <= 0){
    		HttpMethod.sendEmailCall(mView, new RequestListener() {
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject jsonObj = JSONObjectUtil.getJsonObj(response);						
						int code = jsonObj.getInt("code");
			            if(code == 1){
			                delayCount = 60;
    						DelayTimer.setDelay(delayCount);
    						DelayTimer.clearExtra();
    						DelayTimer.setExtra("emailnum", emailNumber);
    						DelayTimer.start(delayCount);
    						setPasswordUI();
			            }    			         
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode) { 
				}
			});
    	}	
    }
    
    /**
     * Reads delayCount back from DelayTimer, so a page restored by checkSendStatus shows the
     * shared timer's value and not a fresh 60. It also turns off the back handler for the code
     * step.
     */
    public void setPasswordUI() {
    	getView().setPasswordUI();
    	CommonMethod.runOnUiToast(
    			mActivity, String.format(CommonMethod.getString("COM_KINGSOFT_TOAST_CAPTCHA_SEND_TO_PHONE"),emailNumber),
    			Toast.LENGTH_SHORT);
		ViewType.setViewType(ViewType.EMAIL_CAPTCHA);
		PopupActivity.setBackLsnrHandlerStatus(false);
		delayCount = DelayTimer.getDelay();	
		getView().setCountdown(delayCount + "", second, 
				CommonMethod.getString("COM_KINGSOFT_CAPTCHA_RESEND"));
		getView().setShowToastText(emailNumber);
    }
    
    /**
     * An empty code shows a toast. A password that fails isPasswordRegular stops here without a
     * toast from this method. An unticked agreement box shows a toast, so only passing all three
     * checks sends the request.
     */
    public void doRegisterEmail(String verifcode, String pwd,boolean isServiceProtocol) {
        getView().setVerifCode(verifcode);
        getView().setPassword(pwd);
        checkServiceProtocol=isServiceProtocol;
        verifCode = getView().getVerifCode();
        password = getView().getPassword();
        
        if (TextUtils.isEmpty(verifCode)) {        
            CommonMethod.runOnUiToast(mActivity, 
            		CommonMethod.getString("ACCOUNT_FIND_PASSWORD_CAPTCHA"), Toast.LENGTH_SHORT);
            return;
        } else if (StringUtil.isPasswordRegular(mActivity, password)) {
        	if (!checkServiceProtocol){
        		CommonMethod.runOnUiToast(mActivity, 
        				CommonMethod.getString("NOT_COMFIRM_AGREEMENT"), Toast.LENGTH_SHORT);
			}else {
				doRegisterPassport ();
			}
        }
    }
    
    /**
     * Code 708 is handled like 1: it cancels the resend timer, marks the login page as the next
     * page type and closes. Other codes and failures leave the page open.
     */
    public void doRegisterPassport () {
		HttpMethod.registerCall(mView, new RequestListener() {
			
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					
					int code = jsonObj.getInt("code");
					if (code == 1 
							|| code == 708) {    	         
			            DelayTimer.cancel();
			            ViewData.setExtra("xoyoPageType", XoyoLoginPageView.PAGE_TYPE_LOGIN);
			            if (!mActivity.isFinishing()) {
			            	mActivity.finish();
			            }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode) {
				
			}
		});
	}
    
    /**
     * Opens the service agreement in an external viewer through ACTION_VIEW.
     */
    public void showProtocol(){
    	String url = "http://passport.example/protocol/help/serviceProtocol";
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		mActivity.startActivity(it);
    }
    
    public void registerPassportPage () {
    	PopupActivity.show(1003, null);
    	if (!mActivity.isFinishing()) {
            mActivity.finish();
        }
    }
    
    /**
     * Clearing delayCount lets sendEmailMsg send again and turns off the view's resend delay.
     */
    public void unlockTimer () {
    	delayCount = 0;
    	getView().setReSendDelay(false);
    }
    
    /**
     * Saves the view's current email into ViewData under "emailNumber" on every text change.
     */
    public TextWatcher phoneEditChange = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			ViewData.setExtra("emailNumber", getView().getEmail());
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
}
