package com.veltaria.utils

import android.content.Context
import android.content.SharedPreferences

import java.util.HashMap

class SessionManagement(internal var context: Context) {
    // Shared Preferences
    internal var sharedPreferences: SharedPreferences
    /**
     * One editor is reused by every setter. commit() writes synchronously on the calling thread,
     * and its success result is ignored.
     */
    internal var editor: SharedPreferences.Editor
    var editor_remove_ads: SharedPreferences.Editor

    // Shared pref mode
    internal var PRIVATE_MODE = Context.MODE_PRIVATE

    private val FLAG = "flag"
    private val DATE_TIME = "date_time"


    /**
     * Reads false until set_Flag has been called.
     */
    val isFlag: Boolean
        get() {
            return sharedPreferences.getBoolean(FLAG, false)
        }


    init {
        sharedPreferences = context.getSharedPreferences(
            PREF_NAME,
            PRIVATE_MODE
        )
        editor = sharedPreferences.edit()
        // A second editor, so remove_ads commits only its own pending change and not edits left
        // uncommitted on the shared editor.
        editor_remove_ads = sharedPreferences.edit()
    }

    fun set_Flag(value: Boolean) {
        // Storing flag in pref
        editor.putBoolean(FLAG, value)
        // commit changes
        editor.commit()
    }

    fun Save_DATE_TIME(date_time: String) {
        // Storing date time in pref
        editor.putString(DATE_TIME, date_time)

        // commit changes
        editor.commit()
    }

    /**
     * Create login session
     */
    fun Save_user_id(id: String, fullname: String) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true)

        // Storing id in pref
        editor.putString(KEY_USER_ID, id)
        // Storing full name in pref
        editor.putString(KEY_USER_FULL_NAME, fullname)
        // commit changes
        editor.commit()
    }

    /**
     * This also marks the session as logged in, as Save_user_id does.
     */
    fun Save_user_details(prefix: String, first: String, last: String) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true)

        // Storing prefix in pref
        editor.putString(KEY_USER_PRIFIX, prefix)
        // Storing first and last name in pref
        editor.putString(KEY_USER_FIRST_NAME, first)
        editor.putString(KEY_USER_LAST_NAME, last)

        // commit changes
        editor.commit()
    }


    /**
     * Returns an empty string when no date time has been saved.
     */
    fun Get_DATE_TIME(): String {
        return sharedPreferences.getString(
            DATE_TIME,
            ""
        ).toString()
    }
    fun remove_ads(userid: String){
        editor_remove_ads.putString(KEY_REMOVE_ADS, userid)
        editor_remove_ads.commit()
    }

    /**
     * Get stored session data; missing values become "null"
     */
    fun GetUserDetails() : HashMap<String, String> {
        var user: HashMap<String, String>
        // Values missing from the preferences come back as the text "null", not as Kotlin null.
        // Callers must compare against that string.
        user = HashMap()
        // user id
        user.put(
            KEY_USER_ID, sharedPreferences.getString(
            KEY_USER_ID,
            "null"
        ).toString()
        )

        // user fullname
        user.put(
            KEY_USER_FULL_NAME, sharedPreferences.getString(
            KEY_USER_FULL_NAME,
            "null"
        ).toString()
        )
        // user first name
        user.put(
            KEY_USER_FIRST_NAME, sharedPreferences.getString(
            KEY_USER_FIRST_NAME,
            "null"
        ).toString()
        )
        // user last name
        user.put(
            KEY_USER_LAST_NAME, sharedPreferences.getString(
            KEY_USER_LAST_NAME,
            "null"
        ).toString()
        )
        // user prefix
        user.put(
            KEY_USER_PRIFIX, sharedPreferences.getString(
            KEY_USER_PRIFIX,
            "null"
        ).toString()
        )
        // remove ads
        user.put(
            KEY_REMOVE_ADS, sharedPreferences.getString(
            KEY_REMOVE_ADS,
            "null"
        ).toString()
        )
        return user
    }

    /**
     * Clear session details
     */
    fun LogoutUser() {
        // Storing login value as FALSE
        editor.putBoolean(IS_LOGIN, false)
        // commit changes
        editor.commit()
    }

    /**
     * Quick check for login
     */
    // Get Login State
    val isLoggedIn: Boolean
        get() = sharedPreferences.getBoolean(IS_LOGIN, false)

    /**
     * These strings are the stored key names. Renaming one orphans values already saved under the
     * old name.
     */
    companion object {

        // Sharedpref file name
        private val PREF_NAME = "veltaria"

        // All Shared Preferences Keys
        private val IS_LOGIN = "is_logged_in"
        val KEY_USER_FIRST_NAME = "user_firstName"
        val KEY_USER_LAST_NAME = "user_lastName"
        val KEY_USER_PRIFIX = "user_prifix"
        // user id (make variable public to access from outside)
        val KEY_USER_ID = "user_id"
        // full name (make variable public to access from outside)
        val KEY_USER_FULL_NAME = "user_name"

        // Holds a user id string, not a boolean. GetUserDetails returns it as "null" until
        // remove_ads has been called.
        val KEY_REMOVE_ADS= "remove_ads"

    }


}
