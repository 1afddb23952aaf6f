/*
 * Stores objects in the application's shared preferences as Gson JSON strings under a key, and
 * reads them back. The static methods take an explicit key. The default instance methods use one
 * fixed shared key, so implementers such as LoginResponse override them to use their own key.
 */
package com.telbevel.isoddesign.interfaces;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.telbevel.isoddesign.application.ZaggApplication;

public interface ObjectDataManager {

    //save object into shared pref
    static void saveObject(String KEY,Object object){
        String json = new Gson().toJson(object);
        SharedPreferences.Editor editor = ZaggApplication.sharedPreferences().edit();
        editor.putString(KEY,json);
        // commit writes synchronously and blocks the calling thread until the write completes.
        editor.commit();
    }

    default void saveObject(){
        saveObject("SUBCLASS_KEY",this);
    }

    //delete shared pref object
    static void deleteObject(String KEY){
        SharedPreferences.Editor editor = ZaggApplication.sharedPreferences().edit();
        editor.remove(KEY);
        editor.commit();
    }

    default void deleteObject(){
        deleteObject("SUBCLASS_KEY");
    }

    static <T extends Object> T getObject(String KEY, Class<T> classOfT,boolean isSingle){
        SharedPreferences mPrefs = ZaggApplication.sharedPreferences();
        if (mPrefs.contains(KEY)) {
            Gson gson = new Gson();
            String json = mPrefs.getString(KEY, "");
            return gson.fromJson(json, classOfT);
        }else {
            // When the key is missing and isSingle is false, this returns a new instance built by
            // the no-argument constructor. If that constructor is missing or not accessible, the
            // stack trace is printed and null is returned.
            if (!isSingle) {
                try {
                    return classOfT.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
