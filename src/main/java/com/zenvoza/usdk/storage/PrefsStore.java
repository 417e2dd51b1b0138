/*
 * Wraps one named SharedPreferences file, opened in private mode, behind typed get and put helpers
 * that subclasses use to build keyed settings.
 */
package com.zenvoza.usdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsStore
{
    private Context context;
    private String prefName;
    private int prefMode;

    public PrefsStore(Context context, String prefName)
    {
        this.context = context;
        this.prefName = prefName;
        this.prefMode = Context.MODE_PRIVATE;
    }

    private SharedPreferences getPrefs()
    {
        // The preferences are looked up again on every call instead of being cached; the
        // constructor's context and name decide which file is used.
        return context.getSharedPreferences(prefName, prefMode);
    }

    protected String getString(String key, String defaultValue)
    {
        return getPrefs().getString(key, defaultValue);
    }

    protected int getInt(String key, int defaultValue)
    {
        // Reading a key that was stored under another type throws ClassCastException.
        return getPrefs().getInt(key, defaultValue);
    }

    protected boolean putString(String key, String value)
    {
        // commit writes synchronously and returns whether the write succeeded, so the calling
        // thread waits for the disk.
        return getPrefs().edit().putString(key, value).commit();
    }

    protected boolean putInt(String key, int value)
    {
        return getPrefs().edit().putInt(key, value).commit();
    }
}
