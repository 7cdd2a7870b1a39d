package com.obdetix.ui.view;

import android.app.Activity;
import android.webkit.WebView;

import com.obdetix.log.KLog;
import com.obdetix.ui.BaseView;
import com.obdetix.ui.ctrl.XoyoLoginCompleteCtrl;
import com.obdetix.utils.WebUtil;

public class XoyoLoginCompleteView extends BaseView {
	
	public static final String CLASS_NAME = XoyoLoginCompleteView.class.getSimpleName();
	private Activity mActivity = null;
	private WebView webWindowPage;
	private XoyoLoginCompleteCtrl.XoyoLoginCompleteWebInterface webMethod;
	private  boolean isFinishFlag = false;
	
	public XoyoLoginCompleteView(Activity activity) {
		if(activity == null){ 
			KLog.error(CLASS_NAME, "InitView", "Cant find Activity", null); 
		} else {
			mActivity = activity;
			init();
		}
	}
	
	private void init() {
		setActivity(mActivity);
		mActivity.setContentView(getWebLayout());
		
		webWindowPage = getWebView();
		initWeb();
	}
	
	/**
	 * Public so the page can be reloaded later. Each call installs a new page event, and the flag
	 * reset keeps setters from seeing the previous page as ready.
	 */
	public void initWeb() {
		isFinishFlag = false;
		WebUtil.loadWeb(mActivity, webWindowPage, "/loginComplete.html", new WebUtil.WebPageEvent(){

			@Override
			public void onPageFinished(WebView webView, String url) {
				isFinishFlag = true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				if(url.indexOf("kingsoft://") > -1) {
					webMethod.callMethod(url);
					return true;
				}
				return false;
			}
			
		});
	}
	
	public void setWebMethod(XoyoLoginCompleteCtrl.XoyoLoginCompleteWebInterface webMethod) {
		this.webMethod = webMethod;
	}

	public void setAccountInput(String mAccount) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage, WebUtil.getJS("setAccount", mAccount));
	}
	
	public void setDisplayBindingAccount(boolean enable){
		WebUtil.loadOnThread(isFinishFlag, webWindowPage, WebUtil.getJS("setDisplayBinding", enable));
	}
	
	public void setDisplayWarning(boolean enable){
		WebUtil.loadOnThread(isFinishFlag, webWindowPage, WebUtil.getJS("setDisplayWarning", enable));
	}
	
	public void setHintText(String text) {
		WebUtil.loadOnThread(isFinishFlag, webWindowPage, WebUtil.getJS("setHintsText", text));
	}
}
