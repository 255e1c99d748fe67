/*
 * Wraps a login reply's JSON object, exposing profile fields through getters that fall back to
 * defaults instead of throwing. The constructor parses the text and copies each profile field into
 * the app's user data store through MyGlobalConfig, finishing with a logged-in marker. If parsing
 * throws, nothing is written.
 */
package com.lantaza;

import android.content.Context;

import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.UserInfoConfig;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class seriaWebLogin  implements Serializable{
    /**
     * Set only by the constructor. Every getter reads from it.
     */
    private JSONObject mJSONObject;

    /**
     * Returns "" when the key is missing.
     */
    public String getNick(){
    	        String nick = "";
    	        try {
    	        nick = this.mJSONObject.getString("nick");
    	        } catch (JSONException e) {
    	        e.printStackTrace();
    	        }
    	        return nick;
    }
    
    public String getEmail() {
        String email = "";
        try {
            email = this.mJSONObject.getString("email");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return email;
    }
    
    public String getBirthdate() {
        String birthdate = "";
        try {
            birthdate = this.mJSONObject.getString("birthdate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return birthdate;
    }
    
    /**
     * Returns -1 when the key is missing or its string is not an integer.
     */
    public int getGender() {
        int gender = -1;
        try {
            // The value is read as a string and then parsed, so a field holding "1" is accepted.
            gender = Integer.parseInt(this.mJSONObject.getString("gender"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gender;
    }
    
    public int getHeight() {
        int height = -1;
        try {
            height = Integer.parseInt(this.mJSONObject.getString("height"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return height;
    }
    
    /**
     * Returns -1 on a missing key or bad number. The constructor then stores it as "-1.0".
     */
    public float getWeight() {
        float weight = -1;
        try {
            weight = Float.parseFloat(this.mJSONObject.getString("weight"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return weight;
    }
    
    public String getHeaderUrl() {
        String url = "";
        try {
            url = this.mJSONObject.getString("header");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }
    
    public String getId() {
        String id = "";
        try {
            id = this.mJSONObject.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }
    
            /**
             * Each value is written as a string. Missing fields become "" or "-1", so the store is
             * overwritten even for absent data.
             */
            public seriaWebLogin(Context context, String jsonStr) {
                    try {
                            this.mJSONObject = new JSONObject(jsonStr);
                                
                        MyGlobalConfig.getUserDataAtApp(context).write(UserInfoConfig.nickName, getNick());
                        MyGlobalConfig.getUserDataAtApp(context).write(UserInfoConfig.email, getEmail());
                        MyGlobalConfig.getUserDataAtApp(context).write(UserInfoConfig.height, ""+getHeight());
                        MyGlobalConfig.getUserDataAtApp(context).write(UserInfoConfig.weight, ""+getWeight());
                        MyGlobalConfig.getUserDataAtApp(context).write(UserInfoConfig.birthday, getBirthdate());
                        // Only a gender of exactly 1 stores "true". Other values, including -1 for
                        // a missing field, store "false".
                        MyGlobalConfig.getUserDataAtApp(context).write(UserInfoConfig.sexIsMan, getGender() == 1 ? "true" : "false");
                        MyGlobalConfig.getUserDataAtApp(context).write(UserInfoConfig.header, getHeaderUrl());
                        MyGlobalConfig.getUserDataAtApp(context).write(UserInfoConfig.id, getId());
                        // Written last, after all profile fields, and only when the JSON text
                        // parsed.
                        MyGlobalConfig.getUserDataAtApp(context).write("is_login", "yes");
                    } catch (JSONException e) {
                            e.printStackTrace();
                    }
            }
}
