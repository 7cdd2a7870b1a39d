/*
 * Drives the login page: it loads the last successful passport and a list of saved accounts from
 * preferences into the view, then runs either a password login or a delayed token auto-login.
 * Choosing a saved account leads to StartAutoLogin, which shows a small dialog and starts the
 * inner TimeCount for three seconds. When the count ends, TimeCount.onFinish runs the token login
 * and dismisses the dialog; dismissing the dialog earlier cancels the timer, so the token login is
 * never sent. setAccountHistory fills objData and objTime, and clickAccountList and delAccountList
 * read them afterwards. A successful login on either path closes the activity.
 */
package com.obdetix.ui.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetix.ActionCallback;
import com.obdetix.KingSoftAccount;
import com.obdetix.KingSoftAccountData;
import com.obdetix.KingSoftConfig;
import com.obdetix.api.HttpMethod;
import com.obdetix.api.http.HttpResponse.RequestListener;
import com.obdetix.api.model.LoginResult;
import com.obdetix.distributors.Facebook;
import com.obdetix.distributors.Google;
import com.obdetix.distributors.Twitter;
import com.obdetix.log.KLog;
import com.obdetix.ui.PopupActivity;
import com.obdetix.ui.ViewType;
import com.obdetix.ui.view.XoyoLoginPageView;
import com.obdetix.utils.AndroidUtil;
import com.obdetix.utils.CommonMethod;
import com.obdetix.utils.DialogUtil;
import com.obdetix.utils.HashMapUtil;
import com.obdetix.utils.SdkPreference;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XoyoLoginPageModel {
	
	private Activity mActivity;
    private XoyoLoginPageView mView;
    /**
     * Countdown created by each StartAutoLogin call; the dialog's dismiss listener cancels it.
     */
    private TimeCount time;
    /**
     * Auto-login countdown dialog; it stays null until StartAutoLogin first runs.
     */
    private Dialog exitdialog;
    /**
     * Text view inside the countdown dialog that onTick rewrites each tick.
     */
    private TextView msgTv;
    private String TAG = XoyoLoginPageModel.class.getSimpleName();
    private String accountId = "";
    private String password = "";
    private String tmpPwd = "";
    private String verifCode;
    private String encrPhone;
    /**
     * Passport ids in the order given by sorting objTime's values. The array is sized to all
     * stored accounts, but only up to the history limit are filled, so later slots stay null.
     */
    private String[] accountList;
    private String email = "";
    private String second;
    private int delayCount = 0;
    private boolean isBind = false;
    private boolean isPhoneRegister = false;
    /**
     * Parsed first history element: passport id mapped to a "token:uid" string.
     */
    JSONObject objData;
    /**
     * Parsed second history element: passport id mapped to the value the account list is sorted
     * by.
     */
    JSONObject objTime;
    
    /**
     * With a null activity only an error is logged, and every field keeps its default value.
     */
    public XoyoLoginPageModel (Activity activity, XoyoLoginPageView view) {
    	if (activity == null) {       
            KLog.error(TAG, "XoyoLoginPageModel", "Cant find Activity", null);           
       } else {
    	   PopupActivity.setLastProxy(activity);
           // 初始化本地变量
           KLog.debug(TAG, "XoyoLoginPageModel", "init Model..");           
           this.mActivity = activity;
           this.mView = view;
           second = CommonMethod.getString("SECOND");
           if (ViewType.isBind() == ViewType.REGISTER_BING){
               isBind = true;
           }
       }
    }
    
    /**
     * Does nothing when no dialog has been created yet or when it is already hidden.
     */
    public void stopDialog() {
    	if(exitdialog != null){
    		if(exitdialog.isShowing()){
    			exitdialog.dismiss();
    		}
    	}
    }
    
    /**
     * The stored history is a JSON array of two stringified objects. Element 0 maps each passport
     * to "token:uid", and element 1 holds the values used to order the list. An empty preference
     * leaves the array empty, and then nothing is shown.
     */
    public void setAccountHistory() {
    	try {
			JSONArray aryObj = new JSONArray();
			String strAry = SdkPreference.getAccountHistory();
			if (!TextUtils.isEmpty(strAry)){
				aryObj = new JSONArray (strAry);				
			}			
			if (aryObj.length() != 0){
			    objData = new JSONObject (aryObj.getString(0));
				objTime = new JSONObject (aryObj.getString(1));				
				accountList = new String [objData.length()];				
				HashMap<String,Object> hashTime = HashMapUtil.jsonToHash(objTime);
				// Entries are taken in the order sortByValues returns and stop at the configured
				// limit. For example, 5 stored accounts with a limit of 3 fill slots 0 to 2 and
				// leave slots 3 and 4 null.
				Set set = HashMapUtil.sortByValues(hashTime).entrySet();
				Iterator<Map.Entry<String, String>> iter = set.iterator();				
				int i = 0;
				while (iter.hasNext() && i < KingSoftConfig.getAccountHistoryLimit()) {
				   Map.Entry<String, String> entry = iter.next();
			       String pId = entry.getKey();
			       String pToken = objData.getString(pId);
			       String tmp[] = pToken.split (":");
				   accountList[i] = pId;				   
				   i += 1;				   
				}
				
		       if (aryObj.length() > 0){
		          mView.setAccountList(accountList);       
		       }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * A stored value "abc123xyz:42" splits into token "abc123xyz" and uid "42", which go to both
     * the view and the preferences. Values with no colon leave the view's previous token and uid
     * in place.
     */
    public void clickAccountList(String passportId) {
    	try {
			String str = objData.getString(passportId);
			String tmp[] = str.split(":");
			if (tmp.length >= 2) {				
				mView.setPassport(passportId);
				mView.setToken(tmp[0]);
				mView.setUid(tmp[1]);
				SdkPreference.setOnSuccessPassport(passportId);
				SdkPreference.setAuthToken(tmp[0]);
				SdkPreference.setUid(tmp[1]);
			}
			// Only the first 8 characters of the token are shown as a masked password; in the
			// example above the box shows "abc123xy".
			tmpPwd = (mView.getToken().length() > 8) ? mView.getToken().substring(0, 8) : mView.getToken(); 
		    mView.setAccountInput(mView.getPassport());
		    mView.setPasswordInput(tmpPwd);
		    ViewType.setAutoLogin(true);
		    accountId = mView.getPassport();
		    password = mView.getPassword();
		} catch (JSONException e) {
			e.printStackTrace();
		}    	 
    	// The countdown starts even when the lookup threw, so the later token login uses whatever
    	// the view already holds.
    	StartAutoLogin();
    }    
    
    /**
     * Blanks every slot matching the id, then rebuilds both objects from the non-empty slots and
     * saves them in the same two-element format. Null slots left by the history limit are skipped
     * as well, so only listed accounts are written back. objData and objTime in memory keep the
     * old entries until setAccountHistory reloads them.
     */
    public void delAccountList(String accountId) {    	
    	for (int i = 0; i < accountList.length; i++) {
			if ((!TextUtils.isEmpty(accountList[i])) && (accountList[i].equals(accountId))){
				accountList[i] = "";				
			}
		}
    	JSONObject tmpObjData = new JSONObject ();
        JSONObject tmpObjTime = new JSONObject ();
    	try {
    		for (int i = 0; i < accountList.length; i++) {			    	
    			if (!TextUtils.isEmpty(accountList[i])){
    				tmpObjData.put(accountList[i], objData.getString(accountList[i]));
    				tmpObjTime.put(accountList[i], objTime.getString(accountList[i]));    				
    			}
    		}
    		JSONArray tmpAry = new JSONArray ();  		
    		tmpAry.put(tmpObjData.toString());		
    		tmpAry.put(tmpObjTime.toString());
    		SdkPreference.setAccountHistory(tmpAry.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}   	
    }
    
    public void reload () {
    	mView.showLoginPage();
    	checkPassportLogin ();
    }
    
    /**
     * With both a stored passport and a stored token, the account box shows the passport and the
     * password box is cleared. The token, uid and passport are also put on the view for the token
     * login. With no token only the account box is filled. The history list is reloaded in every
     * case.
     */
    public void checkPassportLogin () {
    	if (!TextUtils.isEmpty(SdkPreference.getOnSuccessPassport())) {
            mView.setAccountInput (SdkPreference.getOnSuccessPassport());
            if (!TextUtils.isEmpty(SdkPreference.getAuthToken())) {
                mView.setPasswordInput("");
                ViewType.setAutoLogin(true);
                accountId = SdkPreference.getOnSuccessPassport();
                password = SdkPreference.getAuthToken();
                mView.setUid(SdkPreference.getUid());
                mView.setPassport(accountId);
                mView.setToken(password);
            }
        }
    	setAccountHistory();
    }
    
	/**
	 * Starts a 3000 ms timer that ticks every 500 ms before the dialog is built. Tapping the text,
	 * tapping outside or pressing back dismisses the dialog, and the listener then cancels the
	 * timer.
	 */
	public void StartAutoLogin () {
    	time = new TimeCount(3000, 500);
    	time.start();
		exitdialog = new Dialog(mActivity);
		exitdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		int dialogH = AndroidUtil.dp2px(mActivity, 60);
		int dialogW = AndroidUtil.dp2px(mActivity, 250);
		
		LinearLayout content = new LinearLayout(mActivity);
		LinearLayout.LayoutParams contentParam = new  LinearLayout.LayoutParams(dialogW, dialogH);		
		contentParam.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
		GradientDrawable drawable  = new  GradientDrawable();
		drawable.setCornerRadius(AndroidUtil.dp2px(mActivity, 5));
		// Black with partial alpha, so the page shows through the rounded 250x60 dp box.
		drawable.setColor(Color.parseColor("#99000000"));
		content.setBackgroundDrawable(drawable);
		content.setLayoutParams(contentParam);
		content.setOrientation(LinearLayout.VERTICAL);		
		
		LinearLayout.LayoutParams weightParam = new  LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		weightParam.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
		
		int top = AndroidUtil.dp2px(mActivity, 20);
		weightParam.setMargins(0, top, 0, 0);
		
		msgTv = new TextView(mActivity);
		msgTv.setTextColor(Color.WHITE);
		msgTv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		msgTv.setLayoutParams(weightParam);
        // The first text says 3 seconds, before onTick first updates it.
        msgTv.setText(String.format(CommonMethod.getString("COM_KINGSOFT_TOAST_AUTO_CLOSE_WINSOW"), "3"));
        content.addView(msgTv);
        
        exitdialog.setContentView(content, contentParam);
        
        msgTv.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				exitdialog.dismiss();
			}
		});
        
        exitdialog.setCanceledOnTouchOutside(true);
        exitdialog.setCancelable(true);
        exitdialog.show();
        exitdialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			    if (time != null){
					time.cancel();
			    }
			}
		});
	}
	
	/**
	 * An empty account shows a toast and stops. An empty password also clears the password box.
	 * Valid values are put on the view, because loginCall is given the view rather than the
	 * strings.
	 */
	public void doLogin(String passportId, String pwd){
		if(TextUtils.isEmpty(passportId)){			
	        CommonMethod.runOnUiToast(mActivity, 
	        		CommonMethod.getString("ACCOUNT_EMPTY"), Toast.LENGTH_SHORT);
	        return;
	    }else if (TextUtils.isEmpty(pwd)) {
	    	mView.setPasswordInput("");
	    	CommonMethod.runOnUiToast(mActivity, 
	        		CommonMethod.getString("PASS_EMPTY"), Toast.LENGTH_SHORT);
	    	return;
		}

		mView.setPassport(passportId);
		mView.setPassword(pwd);
		accountId = mView.getPassport();
		password = mView.getPassword();
		HttpMethod.setSourceCapChe_Login();
		startLogin ();
    }
	
	
	/**
	 * Only return code 1 counts as success. The callback, auto-login flags and user info are set
	 * only when the isXoyobox config is on, but the activity closes on any success. Other codes
	 * and request failures leave the page as it is.
	 */
	void startLogin () {
		HttpMethod.loginCall(mView, new RequestListener() {
			
			@Override
			public void onSuccess(String response) {
			    LoginResult loginResult = new LoginResult();
				loginResult.fromJSON(response);
				if (loginResult.getReturnCode() == 1) {
					if(KingSoftConfig.isXoyobox()){
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("code", loginResult.getReturnCode() + "");
						ActionCallback.setCallback(2, data);
						SdkPreference.setAutoLogin(true);
						ViewType.setAutoLogin(true);
						ViewType.setFirstOnLogin(true);
						KingSoftAccount.getInstance().showUserInfo();
					}
					if (!mActivity.isFinishing())
						mActivity.finish();
				}
			}
			
			@Override
			public void onFailure(int statusCode) {
				
			}
		});
	}
	
	/**
	 * Code 1 copies the stored passport, token and uid into the account data. It saves tpToken,
	 * which is an empty string when absent because of optString, sets the auto-login flags and
	 * closes the page. Any other code clears the stored token and the password box. Unparseable
	 * responses are only printed.
	 */
	private void doTokenLogin () {

		HttpMethod.tokenLoginCall(mView, new RequestListener () {
			@Override
			public void onSuccess(String response) {
				
				JSONObject result;
				try {
					result = new JSONObject(response);
					if (result.has("code") && result.getInt("code") == 1) {
						KingSoftAccountData.getInstance().setSuccessPassport(SdkPreference.getOnSuccessPassport(),
								SdkPreference.getAuthToken(), SdkPreference.getUid());
						KingSoftAccountData.getInstance().setTpToken(result.optString("tpToken"));
						ViewType.setAutoLogin(true);
						ViewType.setFirstOnLogin(true);
						KingSoftAccount.getInstance().showUserInfo();
						SdkPreference.setAutoLogin(true);
						if (!mActivity.isFinishing())
							mActivity.finish(); 
					} else {
						SdkPreference.clearToken();
						mView.setPasswordInput("");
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
	 * Names other than the three listed start no login but are still logged; a null name throws
	 * from equals.
	 */
	public void OAuthLogin(String channelName){
		if (channelName.equals("twitter")) {
			Twitter initTwitter = Twitter.getInstance(mActivity);
			initTwitter.login();
		} else if (channelName.equals("facebook")) {
			Facebook initFaceBook = Facebook.getInstance(mActivity);
			initFaceBook.login();
		} else if (channelName.equals("google")) {
			Google initGoogle = Google.getInstance(mActivity);
			initGoogle.login();
		}
		KLog.debug(TAG,"OAuthLogin", "channelName:"+channelName);
	}
	
	public void unlockTimer() {
		delayCount = 0;
	}
	
	/**
	 * Inner class so that its callbacks can reach the outer activity, text view and dialog.
	 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);  // 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			DialogUtil.showLoading(mActivity, CommonMethod.getString("AUTO_LOGIN"), false);
			doTokenLogin();
			exitdialog.dismiss();
		}

		@Override
		public void onTick(long millisUntilFinished){// 计时过程显示	
		// Whole seconds by integer division: 2500 ms left shows "2", and 499 ms shows "0".
		msgTv.setText(String.format(CommonMethod.getString("COM_KINGSOFT_TOAST_AUTO_CLOSE_WINSOW"),millisUntilFinished / 1000 + ""));
		}
	}
}
