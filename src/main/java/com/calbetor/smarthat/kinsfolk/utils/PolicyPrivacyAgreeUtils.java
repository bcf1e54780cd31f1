/*
 * Records in shared preferences whether the user accepted the policy and the privacy terms, as two
 * boolean entries under the keys policy and privacy. hasAgreed is true only when both are true,
 * with unset entries read as false, and setAgreed writes the same value to both.
 */
package com.calbetor.smarthat.kinsfolk.utils;

import android.content.Context;

import cn.com.ux.org.anycall.util.SharedPreferencesUtils;

public class PolicyPrivacyAgreeUtils {
    private static final String SHARED_POLICY_SP_NODE = "policy";
    private static final String SHARED_PRIVACY_SP_NODE = "privacy";

    private static boolean getPolicyAgree(Context c) {
        return (Boolean) SharedPreferencesUtils.get(c, SHARED_POLICY_SP_NODE, false);
    }

    private static void setPolicyAgree(Context c, Boolean agree) {
        SharedPreferencesUtils.put(c, SHARED_POLICY_SP_NODE, agree);
    }

    private static boolean getPrivacyAgree(Context c) {
        return (Boolean) SharedPreferencesUtils.get(c, SHARED_PRIVACY_SP_NODE, false);
    }

    private static void setPrivacyAgree(Context c, Boolean agree) {
        SharedPreferencesUtils.put(c, SHARED_PRIVACY_SP_NODE, agree);
    }

    public static boolean hasAgreed(Context c) {
        return getPrivacyAgree(c) && getPolicyAgree(c);
    }

    public static void setAgreed(Context c, Boolean agree) {
        setPrivacyAgree(c, agree);
        setPolicyAgree(c, agree);
    }

}
