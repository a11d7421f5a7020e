/*
 * Keeps key/value user and session data in one named SharedPreferences file behind a singleton
 * object. getPreference must run first: it opens the file once and caches the handle. Every other
 * accessor dereferences that handle with !! and throws NullPointerException if it was never set.
 * Each put uses commit, so it writes synchronously before returning. Readers return fixed defaults
 * for missing keys, and the PREF_ constants give callers the key names to pass in.
 */
package com.prilaza.util

import android.content.Context
import android.content.SharedPreferences

object MyPreferenceStore{
     private var preferences: SharedPreferences? = null
     private var preferenceStore:MyPreferenceStore? = null
    val SHARED_PREFERENCE = "link_us_love_pref"

    val PREF_ID = "id"
    val PREF_IMEI = "imei"
    val PREF_IS_FIRST_TIME = "is_first"
    val PREF_NAME = "name"
    val PREF_EMAIL_ID = "email"
    val PREF_PASSWORD = "password"
    val PREF_MOBILE_NUMBER = "phone"
    val PREF_PROFILE_IMAGE = "profile_image"
    val PREF_DEVICE_TOKEN = "device_token"
    val PREF_USER_ID = ""
    val PREF_IS_LOGIN = "login"
    val PREF_GENDER = "gender"
    val PREF_DOB = "dob"
    val PREF_HIGHEST_DEGREE = "highestdegree"
    val PREF_INSTITUTE_NAME = "institutename"
    val PREF_YEAR_OF_PASSING = "yearofpassing"
    val PREF_EXAM_PREPARING = "exam_preparing"
    val PREF_ACTIVATED = "activated"
    val PREF_ACTIVATED_NAME = "name_activated_imei"
    val PREF_USER_TYPE = "user_type"
    val PREF_ROOM_ID = "room_id"
    val PREF_USER_ONLINE_STATUS = "user_online_status"

    fun putString(key: String, value: String){
        preferences!!.edit().putString(key, value).commit()

    }

    fun getString(key: String):String{
        // A missing key reads back as the empty default.
        val string = preferences!!.getString(key, "")
        return string

    }

    fun putBoolean(key: String, value: Boolean){
        preferences!!.edit().putBoolean(key, value).commit()
    }

    fun getBooleanLocation(key: String):Boolean{
        // Unlike getBoolean, this reads an unset key as true.
        return preferences!!.getBoolean(key,true)
    }
    fun getBoolean(key: String):Boolean{
        return preferences!!.getBoolean(key,false)
    }

    fun getBooleanNotificationChat(key: String):Boolean{
        return preferences!!.getBoolean(key,false)
    }

    fun getBooleanBusinessStatus(key: String):Boolean{
        return preferences!!.getBoolean(key,false)
    }

    fun putInt(key: String, value: Int){
        preferences!!.edit().putInt(key,value).commit()
    }

    fun putSet(key: String, set: Set<String>){
        preferences!!.edit().putStringSet(key,set).commit()
    }


    fun getSet(key: String):Set<String>?{

        // Null means the key was never stored.
        return preferences!!.getStringSet(key,null)
    }

    fun getInt(key: String): Int {
        // -1 marks a missing key, so a stored -1 looks the same as no value.
        return preferences!!.getInt(key,-1)
    }

    fun flashWholePreferences(applicationContext: Context) {
        // Commits an editor with no pending changes, so stored values stay as they are.
        preferences!!.edit().commit()
    }

    fun getPreference(context: Context): MyPreferenceStore {
        // Only the first call opens the file; later calls ignore their context and reuse the
        // cached handle.
        if (preferences == null){
            preferences = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_MULTI_PROCESS or Context.MODE_PRIVATE)
        }
        if (preferenceStore == null)
            preferenceStore = this
        return preferenceStore as MyPreferenceStore
    }
}
