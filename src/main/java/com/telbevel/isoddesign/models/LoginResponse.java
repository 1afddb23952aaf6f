/*
 * Holds the logged-in user's profile fields and auth token. ObjectDataManager persists them as
 * JSON in shared preferences under the key "LoginResponse" rather than the shared default key.
 */
package com.telbevel.isoddesign.models;

import com.telbevel.isoddesign.interfaces.ObjectDataManager;

public class LoginResponse implements ObjectDataManager {

    public static final String KEY = "LoginResponse";

    public String userID;
    public String email;
    public String nickName;
    public String mobile;
    public String callingCode;
    public String storeID;
    public String storeName;
    public String authToken;


    static public LoginResponse getObject() {
        // isSingle is true here, so this returns null when nothing is saved instead of an empty
        // instance.
        return ObjectDataManager.getObject(KEY, LoginResponse.class, true);
    }

    @Override
    public void saveObject(){
        ObjectDataManager.saveObject(KEY,this);
    }

    @Override
    public void deleteObject(){
        ObjectDataManager.deleteObject(KEY);
    }

}
