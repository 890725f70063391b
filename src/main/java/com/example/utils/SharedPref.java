/*
 * Reads and writes the remembered login and two flags in the private "quotes_prefs" preferences
 * file. A getter falls back to a default when its key was never written: empty strings for email,
 * password and auth id, "normal" for login type, true for first open and false for remember.
 */
package com.example.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The remembered login and the first-open flag.
 */
public class SharedPref {

    private SharedPreferences prefs;

    public SharedPref(Context context) {
        prefs = context.getSharedPreferences("quotes_prefs", Context.MODE_PRIVATE);
    }

    public String getEmail() {
        return prefs.getString("email", "");
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }

    public String getLoginType() {
        return prefs.getString("login_type", "normal");
    }

    public String getAuthId() {
        return prefs.getString("auth_id", "");
    }

    public void setLogin(String email, String password, String loginType, String authId) {
        // All four fields go through one editor, so they are stored together, and apply updates
        // memory at once while writing to disk in the background.
        prefs.edit().putString("email", email).putString("password", password)
                .putString("login_type", loginType).putString("auth_id", authId).apply();
    }

    public Boolean isFirstOpen() {
        return prefs.getBoolean("first_open", true);
    }

    public void setIsFirstOpen(boolean firstOpen) {
        prefs.edit().putBoolean("first_open", firstOpen).apply();
    }

    public Boolean isRemember() {
        return prefs.getBoolean("remember", false);
    }

    public void setIsRemember(boolean remember) {
        prefs.edit().putBoolean("remember", remember).apply();
    }
}
