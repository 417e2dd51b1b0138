/*
 * Reads a bundled asset by file name or a raw resource by id into one String, returning null when
 * the context is null, the asset name is empty or reading fails with an IOException. Both methods
 * follow the same steps: wrap the stream in a BufferedReader, append each line, then close both
 * readers and log a debug line.
 */
package com.zenvoza.usdk.device;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ResourceReader {

    public static String readAssetFile(Context context, String name) {
        String json = null;
        // A null context or a null or empty name returns null without touching assets.
        if (context == null || TextUtils.isEmpty(name)) {
            return json;
        }
        StringBuilder builder = new StringBuilder("");
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            AssetManager assets = context.getResources().getAssets();
            isr = new InputStreamReader(assets.open(name));
            br = new BufferedReader(isr);
            String read = null;
            // readLine drops line terminators, so lines are joined with no separator: a file
            // holding "{" and "\"a\":1}" on two lines yields "{\"a\":1}".
            while ((read = br.readLine()) != null) {
                builder.append(read);
            }
            json = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the wrapped reader; the second close on a
            // closed reader has no effect.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.logDebug("cgx:assets io close");
        }
        return json;
    }

    public static String readRawFile(Context context, int resId) {
        String json = null;
        // Only a null context returns null here; an unknown resId makes openRawResource throw
        // Resources.NotFoundException, which is not an IOException and propagates to the caller.
        if (context == null) {
            return json;
        }
        StringBuilder builder = new StringBuilder();
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            isr = new InputStreamReader(context.getResources().openRawResource(resId));
            br = new BufferedReader(isr);
            String read = null;
            while ((read = br.readLine()) != null) {
                builder.append(read);
            }
            json = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.logDebug("cgx:raw io close");
        }
        return json;
    }

}
