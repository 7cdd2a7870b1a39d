/*
 * Declares the questionnaire operations a channel provides: setup that takes an activity and a
 * result callback, opening the questionnaire in an activity, and pushing role mission and role
 * info to it.
 */
package com.syverio.client.inner;

import android.app.Activity;

import com.syverio.client.api.callback.QuestionnaireCallBack;
import com.syverio.client.api.entity.RoleInfo;

public interface XGQuestionnaire {
    public void init();
    public void initQuestionnaire(Activity activity, QuestionnaireCallBack questionnaireCallBack);
    public void openXgQuestionnaire(Activity activity );
    public void refreshQuestionnaireMission(String role_id, String roleMission);
    public void refreshQuestionnaireRoleInfo(RoleInfo roleInfo);
}
