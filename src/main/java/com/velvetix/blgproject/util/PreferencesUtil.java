package com.velvetix.blgproject.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置保存（SharedPreferences）
 */
public class PreferencesUtil {
    private static final String FILE_NAME = "blgproject";
    private static PreferencesUtil preferencesUtil;
    private Context context;
    private SharedPreferences sharedPreferences;

    private PreferencesUtil(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance for the application the context belongs to.
     */
    public static PreferencesUtil getInstance(Context context) { //获取单例
        synchronized (PreferencesUtil.class) {
            if (preferencesUtil == null || preferencesUtil.context != context.getApplicationContext()) {
                preferencesUtil = new PreferencesUtil(context.getApplicationContext());
            }
        }
        return preferencesUtil;
    }

    /**
     * Returns the saved value, of the default's type, or the default when the key was never saved.
     */
    public Object getParam(String key, Object defaultValue) {
        if (defaultValue instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        }
        return sharedPreferences.getString(key, (String) defaultValue);
    }

    /**
     * Saves a String or an Integer at once.
     */
    public void saveParam(String key, Object value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }
}
