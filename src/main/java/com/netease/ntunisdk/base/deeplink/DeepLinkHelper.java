package com.netease.ntunisdk.base.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Opens another app for the game: the link "url" (in the app "packageName" when given), or else
 * the app "packageName" itself.
 */
public class DeepLinkHelper {
    /**
     * False when nothing can open what the JSON names.
     */
    public static boolean toApp(Context context, JSONObject param) {
        String url = param.optString("url");
        String packageName = param.optString("packageName");
        Intent intent = null;
        // The link is tried first. packageName alone serves only when the link is empty or nothing
        // handles it.
        if (!TextUtils.isEmpty(url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            // Checked before starting, since startActivity throws when no activity matches.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent = null;
            }
        }
        if (intent == null && !TextUtils.isEmpty(packageName)) {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        if (intent == null) {
            return false;
        }
        // NEW_TASK lets a context that is not an activity start it.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
