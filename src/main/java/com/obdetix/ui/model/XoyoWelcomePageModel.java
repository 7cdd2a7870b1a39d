/*
 * Drives the welcome screen's auto-login countdown and its token, quick and third-party logins.
 * StartAutoLogin starts a 3-second TimeCount and shows a small dialog whose text the timer
 * rewrites on each tick. Any dismissal of that dialog cancels the timer. When the timer finishes,
 * it starts either a third-party login with the stored type and token or a token login request. A
 * successful token or quick login (response code 1) sets the auto-login flags, shows the user info
 * and finishes the activity given to the constructor, which every callback shares with the view.
 */
package com.obdetix.ui.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetix.KingSoftAccount;
import com.obdetix.KingSoftAccountData;
import com.obdetix.api.HttpMethod;
import com.obdetix.api.authext.OAuthMethod;
import com.obdetix.api.http.HttpResponse;
import com.obdetix.distributors.Facebook;
import com.obdetix.distributors.Google;
import com.obdetix.distributors.Twitter;
import com.obdetix.log.KLog;
import com.obdetix.ui.PopupActivity;
import com.obdetix.ui.ViewType;
import com.obdetix.ui.view.XoyoWelcomePageView;
import com.obdetix.utils.AndroidUtil;
import com.obdetix.utils.CommonMethod;
import com.obdetix.utils.DialogUtil;
import com.obdetix.utils.SdkPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class XoyoWelcomePageModel {
	
	private String TAG = XoyoWelcomePageModel.class.getSimpleName();
    private XoyoWelcomePageView mView;
    

    private String passportId = "";
    private String password = "";
    private String tmpPwd = "";
    private String email = "";
    JSONObject aData;
    JSONObject aTime;
    private String verifCode;
    private String encrPhone;
    /**
     * Reset to zero by unlockTimer.
     */
    private int delayCount = 0;
    private boolean isBind = false;
    private boolean isPhoneRegister = false;
    private String second;
    private String[] accountList;
    /**
     * Created by StartAutoLogin and dismissed by stopDialog, by a tap on its text, by touch
     * outside, by cancel, or by the timer's onFinish.
     */
    private Dialog alertBar;
    private TextView alertBarMsg;
    /**
     * Kept in a field so the dialog's dismiss listener can cancel the countdown.
     */
    private TimeCount timer;
    
    /**
     * With a null activity only an error is logged and no field is set. Otherwise the activity
     * becomes PopupActivity's last proxy, the localized seconds label is read, and isBind is set
     * when ViewType reports REGISTER_BING.
     */
    public XoyoWelcomePageModel(Activity mActivity, XoyoWelcomePageView mView) {
    	if(mActivity == null) {
			KLog.error(TAG, "XoyoLoginPageModel", "Cant find Activity", null); 
		} else {
			PopupActivity.setLastProxy(mActivity);
			KLog.debug(TAG, "XoyoLoginPageModel", "init Model..");
			this.mActivity = mActivity;
			this.mView = mView;
			 second = CommonMethod.getString("SECOND");
			if(ViewType.isBind() == ViewType.REGISTER_BING) {
				isBind = true;
			} 
		}
	}
    
    /**
     * Does nothing when StartAutoLogin has not yet built the dialog or the dialog is already
     * hidden.
     */
    public void stopDialog() {
    	if(alertBar != null && alertBar.isShowing()) {
    		alertBar.dismiss();
    	}
    }
    
	private Activity mActivity;
    
	
	
    /**
     * Each tick shows the remaining whole seconds in alertBarMsg, and the finish performs the
     * login.
     */
    public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
        	// A non-empty stored third-party type chooses an OAuth login with the stored
        	// third-party token; a null or empty type falls back to a token login behind a loading
        	// dialog.
        	String oauth = SdkPreference.getThirdType();
            // The dismissal fires the dismiss listener, which calls cancel on this already
            // finished timer before the login starts.
            alertBar.dismiss();
			if(oauth != null && !oauth.equals("")) {
				OAuthMethod.OAuthLogin(mActivity, oauth, SdkPreference.getThirdToken(), "", "");
			} else {
			    DialogUtil.showLoading(mActivity, CommonMethod.getString("AUTO_LOGIN"), false);
				doTokenLogin();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so a tick with 2600 ms left shows 2 and one with 900 ms
			// left shows 0.
			alertBarMsg.setText(String.format(CommonMethod.getString("COM_KINGSOFT_TOAST_AUTO_CLOSE_WINSOW"),millisUntilFinished / 1000 + ""));
		}
	}
    
    public void StartAutoLogin(){
    	
    	// Runs for 3000 ms and ticks every 500 ms.
    	timer = new TimeCount(3000 ,500);
    	timer.start();
	
    	// With no title and a transparent window background, only the rounded box built below is
    	// visible.
    	alertBar = new Dialog(mActivity);
    	alertBar.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	alertBar.getWindow().setBackgroundDrawable(  
    	                new ColorDrawable(Color.TRANSPARENT)); 
    	
    	// The box is 250 dp wide and 60 dp tall, placed at the bottom centre.
    	int height = AndroidUtil.dp2px(mActivity, 60);
    	int width = AndroidUtil.dp2px(mActivity, 250);
    	
		LinearLayout mLinearLayout = new LinearLayout(mActivity);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(width, height);   
        mLayoutParams.gravity=Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;  
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(AndroidUtil.dp2px(mActivity, 5));
        // ARGB colour: black with alpha 0x99, about 60 percent opaque.
        shape.setColor(Color.parseColor("#99000000"));
        mLinearLayout.setBackgroundDrawable(shape);
        
        mLinearLayout.setLayoutParams(mLayoutParams);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        
        int top = AndroidUtil.dp2px(mActivity, 20);
        LinearLayout.LayoutParams txParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        txParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
        txParams.setMargins(0, top, 0, 0);
        alertBarMsg = new TextView(mActivity);
        alertBarMsg.setTextColor(Color.WHITE);
        alertBarMsg.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
        alertBarMsg.setLayoutParams(txParams);
        // Starts at "3" to match the 3000 ms duration until the first tick replaces it.
        alertBarMsg.setText(String.format(CommonMethod.getString("COM_KINGSOFT_TOAST_AUTO_CLOSE_WINSOW"),"3"));
        mLinearLayout.addView(alertBarMsg);
        
        alertBar.setContentView(mLinearLayout,mLayoutParams);
        // A tap dismisses the dialog, and through the dismiss listener this stops the timer, so no
        // login happens.
        alertBarMsg.setOnClickListener(new View.OnClickListener() {
        @Override
		public void onClick(View v) {
			alertBar.dismiss();
		}
	});
      

        // Touching outside the box and pressing back also dismiss it, so each of these paths
        // cancels the countdown too.
        alertBar.setCanceledOnTouchOutside(true);
        alertBar.setCancelable(true);
        alertBar.show();
        
        alertBar.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(timer != null) {
					timer.cancel();
				}
			}
		});
    }
    
    /**
     * On code 1 the stored passport, auth token and uid are copied into KingSoftAccountData along
     * with the response's tpToken. Any other code clears the stored token and blanks the password
     * field. onFailure does nothing, and a JSON error is only printed.
     */
    private void doTokenLogin(){
    	HttpMethod.tokenLoginCall(mView, new HttpResponse.RequestListener() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// A response without a "code" field takes the else branch.
					if(json.has("code")&&json.getInt("code")==1){
                        KingSoftAccountData.getInstance().setSuccessPassport(SdkPreference.getOnSuccessPassport(),
                                SdkPreference.getAuthToken(), SdkPreference.getUid());
                        // optString yields an empty string when tpToken is absent.
                        KingSoftAccountData.getInstance().setTpToken(json.optString("tpToken"));
						ViewType.setAutoLogin(true);
						ViewType.setFirstOnLogin(true);
						KingSoftAccount.getInstance().showUserInfo();
						SdkPreference.setAutoLogin(true);
						// The isFinishing check avoids finishing an activity that is already
						// closing.
						if(!mActivity.isFinishing()) {
							mActivity.finish();
						}
					}else{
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
     * Only code 1 changes state. Other codes and failures leave the screen as it is, and a
     * response without "code" throws inside getInt and is caught by the catch below.
     */
    public void doQuickLogin() {
        HttpMethod.registerExpPlayerCall(mActivity, new HttpResponse.RequestListener() {

            @Override
            public void onSuccess(String result) {
                int returnCode = 0;
                try {
                    JSONObject json = new JSONObject(result);
                    returnCode = json.getInt("code");
                    if(returnCode == 1) {

                        ViewType.setFirstOnLogin(true);
                        ViewType.setAutoLogin(true);
                        KingSoftAccount.getInstance().showUserInfo();
                        SdkPreference.setAutoLogin(true);
                        if(!mActivity.isFinishing()) {
                            mActivity.finish();
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(int statusCode) {
            }
        });
    }
	
    /**
     * 适配第三方登陆
     */
    public void OAuthLogin(String channelName){
    	
    	
    	// Matching is exact and case-sensitive; any other channel name only reaches the debug log.
    	if(channelName.equals("twitter")){
    		Twitter initTwitter = Twitter.getInstance(mActivity);
    		initTwitter.login();
    	}else if(channelName.equals("facebook")){
    		Facebook initFaceBook = Facebook.getInstance(mActivity);
    		initFaceBook.login();
    	}else if(channelName.equals("google")){
    		Google initGoogle = Google.getInstance(mActivity);
    		initGoogle.login();
    	}
    	
    
        KLog.debug(TAG, "OAuthLogin", "channelName:"+channelName); 
    }
	
    public void unlockTimer() {
    	delayCount = 0;
    }
}
