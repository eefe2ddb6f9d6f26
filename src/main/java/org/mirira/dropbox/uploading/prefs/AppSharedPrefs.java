/*
 * Wraps one private SharedPreferences file for app settings. The first-launch flag is read with a
 * false default and written through put, which chooses the typed editor call from the runtime
 * class of the value.
 */
package org.mirira.dropbox.uploading.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSharedPrefs {

    private SharedPreferences sharedPreferences;

    public AppSharedPrefs(Context context) {
        // Every instance reads the same "MiriRaGroup" file.
        sharedPreferences = context.getSharedPreferences("MiriRaGroup", Context.MODE_PRIVATE);
    }

    public Boolean isFirstLaunchDone() {
        // A fresh install has no key yet, so it reports false until setFirstLaunchDone(true) runs.
        return sharedPreferences.getBoolean("KEY_IS_FIRST_LAUNCH", false);
    }

    public void setFirstLaunchDone(Boolean isFirstTimeLaunched) {
        put("KEY_IS_FIRST_LAUNCH", isFirstTimeLaunched);
    }


    /**
     * A null value or any type outside the six checked matches no branch, so apply commits an
     * empty edit and nothing is stored.
     */
    public final void put(String key, Object data) {

        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (data instanceof String) {
            editor.putString(key, (String)data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean)data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float)data);
        } else if (data instanceof Double) {
            // SharedPreferences has no double type, so the value is narrowed to float; for example
            // 0.1234567891 reads back as about 0.12345679.
            editor.putFloat(key, ((Number)data).floatValue());
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer)data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long)data);
        }

        // apply updates the in-memory map at once and writes to disk in the background, so a later
        // read in the same process sees the value immediately.
        editor.apply();
    }
}
