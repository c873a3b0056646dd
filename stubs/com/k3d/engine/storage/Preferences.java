/*
 * Stand-in for the k3d engine's settings store (the engine is a renderer that no registry serves),
 * kept in the app's SharedPreferences.
 */
package com.k3d.engine.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.k3d.engine.Engine;

public class Preferences {

    private static final Preferences instance = new Preferences();

    public static Preferences getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return Engine.getContext().getSharedPreferences("k3d", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
