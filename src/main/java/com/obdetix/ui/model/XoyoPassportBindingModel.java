/*
 * Binds the current account to a passport. doBinding puts the entered id and password on the view
 * and in the shared account data, checks them, and sends the bind request through HttpMethod using
 * the view. On code 1 it shows a toast, opens popup 5003 and closes this activity. resetPassWord
 * and registerPhone set the view type to bind-registration mode, open popups 5006 and 5005, and
 * close the activity.
 */
package com.obdetix.ui.model;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.obdetix.KingSoftAccountData;
import com.obdetix.ReturnCode;
import com.obdetix.api.HttpMethod;
import com.obdetix.api.http.HttpResponse.RequestListener;
import com.obdetix.log.KLog;
import com.obdetix.ui.PopupActivity;
import com.obdetix.ui.ViewType;
import com.obdetix.ui.view.XoyoPassportBindingView;
import com.obdetix.utils.CommonMethod;
import com.obdetix.utils.JSONObjectUtil;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class XoyoPassportBindingModel {

    private Activity mActivity;
    private XoyoPassportBindingView mView;
    private String TAG = XoyoPassportBindingModel.class.getSimpleName();
    private String accountId = "";
    private String password = "";
    
    /**
     * With a null activity only an error is logged, and the activity and view stay null.
     */
    public XoyoPassportBindingModel(Activity activity, XoyoPassportBindingView view){
        if (activity == null) {       
            KLog.error(TAG, "ModifyPhoneModel", "Cant find Activity", null);           
       } else {
           // 初始化本地变量
           KLog.debug(TAG, "ModifyPhoneModel", "init Model..");
           this.mActivity = activity;
           this.mView = view;
       }
    }
    
    public XoyoPassportBindingView getView() {
        return mView;
    }
    
    /**
     * The id and password are stored in the account data before the empty checks, so rejected
     * input is saved there too. The request is sent only when both values are non-empty.
     */
    public void doBinding(String bindingId, String pwd) {
    	mView.setPassport(bindingId);
		mView.setPassword(pwd);
		accountId = mView.getPassport();
		password = mView.getPassword();
		KingSoftAccountData.getInstance().setBindingPassportId(accountId);
		KingSoftAccountData.getInstance().setBindingPassportpwd(password);
		if(TextUtils.isEmpty(accountId)) {        
	        CommonMethod.runOnUiToast(mActivity, 
	        		CommonMethod.getString("ACCOUNT_EMPTY"), Toast.LENGTH_SHORT);
	        return ;
	    }else if (TextUtils.isEmpty(password)) {
	    	CommonMethod.runOnUiToast(mActivity, 
	        		CommonMethod.getString("PASS_EMPTY"), Toast.LENGTH_SHORT);
	    	return;
		}
		else {
			onSuccessPassport(false);
		}
    }
    
    /**
     * doBinding always passes false for autoLogin.
     */
    private void onSuccessPassport(boolean autoLogin) {
		HttpMethod.setSourceCapChe_Bind();
		HttpMethod.bindPassportCall(mView, new RequestListener() {
			
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObj = JSONObjectUtil.getJsonObj(response);
					int code = jsonObj.getInt("code");
					if (code == 1) {
						CommonMethod.runOnUiToast(mActivity, 
								CommonMethod.getString("ACCOUNT_BIND_SUCCESS"), Toast.LENGTH_LONG);
	                    PopupActivity.show(5003, null);
				          if (!mActivity.isFinishing()) {
				                mActivity.finish();
				         }
					}
					// Every code except 715 also shows the ReturnCode message. This includes code
					// 1, which therefore shows two toasts.
					if(code != 715){
						CommonMethod.runOnUiToast(mActivity, ReturnCode.getCodeMsg(code), Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode) {
				
			}
		}, autoLogin);
	}
    
    /**
     * The id reaches popup 5006 under the key "passportId".
     */
    public void resetPassWord (String passId) {
    	HashMap<String, Serializable> data = new HashMap<String, Serializable>();
    	data.put("passportId", passId);
    	ViewType.setBind(ViewType.REGISTER_BING);
    	PopupActivity.show(5006, data);
    	if (!mActivity.isFinishing()) {
            mActivity.finish();
        }
    }
    
    public void registerPhone() {
    	ViewType.setBind(ViewType.REGISTER_BING);
    	PopupActivity.show(5005, null);
    	if (!mActivity.isFinishing()) {
            mActivity.finish();
        }
    }
}
