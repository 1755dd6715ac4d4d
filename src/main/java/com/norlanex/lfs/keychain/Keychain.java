/*
 * Stores string key/value pairs in a private SharedPreferences file named "keychain". Each static
 * method fetches those preferences again from the Cocos2d-x context on every call.
 */
package com.norlanex.lfs.keychain;

import android.app.Service;
import android.content.SharedPreferences;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Keychain {
    static public void clear() {
        SharedPreferences pref =
            Cocos2dxActivity.getContext().getSharedPreferences("keychain", Service.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        // commit() writes synchronously, so the cleared state is on disk when clear() returns.
        e.clear();
        e.commit();
    }

    static public String read(String key, String defaultValue) {
        SharedPreferences pref =
            Cocos2dxActivity.getContext().getSharedPreferences("keychain", Service.MODE_PRIVATE);
        // Returns defaultValue when the key is absent.
        return pref.getString(key, defaultValue);
    }

    static public boolean write(String key, String value) {
        try {
            SharedPreferences pref =
                Cocos2dxActivity.getContext().getSharedPreferences("keychain", Service.MODE_PRIVATE);
            SharedPreferences.Editor e = pref.edit();
            e.putString(key, value);
            e.commit();
            return true;
        } catch (ClassCastException e) {
        }
        return false;
    }
}
