/*
 * Fills the post-login completion screen from the shared KingSoftAccountData singleton, choosing a
 * label and binding and skip flags by account type and pushing them to the view. reload
 * re-initialises the view's web content before filling in the user info. logout and bindAccount
 * each show a popup by numeric id and then close the hosting activity if one was given.
 */
package com.obdetix.ui.model;

import android.app.Activity;

import com.obdetix.KingSoftAccount;
import com.obdetix.KingSoftAccountData;
import com.obdetix.log.KLog;
import com.obdetix.ui.PopupActivity;
import com.obdetix.ui.ViewData;
import com.obdetix.ui.ViewType;
import com.obdetix.ui.view.XoyoLoginCompleteView;
import com.obdetix.utils.CommonMethod;

public class XoyoLoginCompleteModel {

    private String TAG = XoyoLoginCompleteModel.class.getSimpleName();
    private XoyoLoginCompleteView mView;
    private Activity mActivity;
    private String passportId, uid;
    /**
     * Account-type codes compared with getAccountType(); only 3 and 4 get their own branch, and
     * any other value takes the passport-label branch.
     */
    private static final int EMAIL_TYPE = 1;
    private static final int COMMON_TYPE = 2;
    private static final int TRY_PLAY_TYPE = 3;
    private static final int THIRD_PARTY_LOGIN_TYPE = 4;

    /**
     * With a null activity the error is logged and mActivity stays null, so logout and bindAccount
     * only show their popup.
     */
    public XoyoLoginCompleteModel(Activity activity, XoyoLoginCompleteView mView) {
        this.mView = mView;
        if (activity == null) {
            KLog.error(TAG, "XoyoLoginCompleteModel", "Cant find Activity", null);
        } else {
            KLog.debug(TAG, "XoyoLoginCompleteModel", "init Model..");
            this.mActivity = activity;
        }
    }

    public XoyoLoginCompleteView getView() {
        return mView;
    }

    public void reload() {
        getView().initWeb();
        setUserInfo();
    }

    public void setUserInfo() {
        passportId = KingSoftAccountData.getInstance().getPassportId();
        uid = KingSoftAccountData.getInstance().getUid();

        String accountTag;
        // Quick-login accounts get a fixed label, the binding option, a hint and a warning;
        // ViewType's skip flag is left untouched here.
        if (KingSoftAccountData.getInstance().getAccountType() == TRY_PLAY_TYPE) {
            accountTag = CommonMethod.getString("XOYO_QUICK_LOGIN_NAME");
            mView.setDisplayBindingAccount(true);
            mView.setHintText("It's best to link an email for security and password retrieval purposes.");
            mView.setDisplayWarning(true);
        } else if (KingSoftAccountData.getInstance().getAccountType() == THIRD_PARTY_LOGIN_TYPE) {
            // The label is the nickname directly followed by the formatted completion message,
            // with the OAuth channel name filling its placeholder.
            accountTag = KingSoftAccountData.getInstance().getTpNickName() + String.format(CommonMethod.getString("XOYOBOX_LOGIN_COMPLETE_MSG"), KingSoftAccountData.getInstance().getoAuthChannelName());
            mView.setDisplayBindingAccount(true);
            ViewType.setOnSkip(true);
        } else {
            accountTag = String.format(CommonMethod.getString("XOYOBOX_LOGIN_COMPLETE_MSG"), passportId);
            mView.setDisplayBindingAccount(false);
            ViewType.setOnSkip(false);
        }
        getView().setAccountInput(accountTag);

        KingSoftAccountData accountData = KingSoftAccountData.getInstance();
        // Re-stores the current passport, token and uid as the successful passport.
        accountData.setSuccessPassport(accountData.getPassportId(), accountData.getPassportToken(), accountData.getUid());
    }

    public void logout() {
        KingSoftAccount.getInstance().logout();

        // Clears the page-type extra before the popup opens.
        ViewData.removeExtra("xoyoPageType");
        PopupActivity.show(5001, null);

        if (mActivity != null) {
            mActivity.finish();
        }
    }

    public void bindAccount(){
        PopupActivity.show(5007,null);
        if (mActivity != null) {
            mActivity.finish();
        }
    }
}
