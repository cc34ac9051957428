package com.veltaria.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.veltaria.constants.ConstantKey;

public class PreferenceUtil {

    private static final String PREF_NAME = "PreferenceUtil";

    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        pref(context).edit().putString(key, value).apply();
    }

    public static boolean getIsSubscribedFromPref(Context context) {
        return pref(context).getBoolean(ConstantKey.KEY_IS_SUBSCRIBED, false);
    }

    public static void setIsSubscribedToPref(Context context, boolean value) {
        pref(context).edit().putBoolean(ConstantKey.KEY_IS_SUBSCRIBED, value).apply();
    }

    public static boolean getIsInAppPurchasedFromPref(Context context) {
        return pref(context).getBoolean(ConstantKey.KEY_IS_IN_APP_PURCHASED, false);
    }

    /**
     * The stored device id, or the device's ANDROID_ID while none is stored.
     */
    public static String getAndroidIdFromPref(Context context) {
        String id = pref(context).getString(ConstantKey.DEVICE_ID, null);
        return id != null ? id : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getEmailIdFromPref(Context context) {
        return pref(context).getString(ConstantKey.KEY_EMAIL, "");
    }

    public static void setEmailIdToPref(Context context, String value) {
        putString(context, ConstantKey.KEY_EMAIL, value);
    }

    public static void setUserIdToPref(Context context, String value) {
        putString(context, ConstantKey.KEY_USER_ID, value);
    }

    public static void setFirstNameToPref(Context context, String value) {
        putString(context, ConstantKey.KEY_FIRST_NAME, value);
    }

    public static void setLastNameToPref(Context context, String value) {
        putString(context, ConstantKey.KEY_LAST_NAME, value);
    }
}
