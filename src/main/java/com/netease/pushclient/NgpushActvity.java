/*
 * On creation, builds a MAIN/LAUNCHER intent limited to this app's own package and starts it, so
 * the app's launcher activity opens. Any failure is caught and logged. A private helper opens a
 * URI string with a VIEW intent.
 */
package com.netease.pushclient;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class NgpushActvity extends Activity{
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      Intent main = new Intent(Intent.ACTION_MAIN, null);
      main.addCategory(Intent.CATEGORY_LAUNCHER);
      // Restricting to the own package keeps the launcher intent from resolving to other apps.
      main.setPackage(getPackageName());
      PackageManager packageManager = getPackageManager();
      List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(main, 0);

      // If nothing matches, startActivity throws and the catch below only logs it.
      startActivity(main);
    } catch(Throwable e) {
      Log.e("NgpushActvity", "get Activity error", e);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
  }

  /**
   * 跳转其他渠道厂商的targetUrl
   * @param jsonMsgExtra
   */
  private void jumpOtherChannelUrl(String jsonMsgExtra) {
    try {
      Log.i("NgpushActvity", "NgpushActvity receiver jumpOtherChannelUrl targetActivity :" + jsonMsgExtra);
      // Any string is accepted and parsed as a URI; a missing handler or bad input ends in the log
      // below.
      Uri uri = Uri.parse(jsonMsgExtra);
      Intent intent = new Intent("android.intent.action.VIEW", uri);
      this.startActivity(intent);
    } catch(Throwable e) {
      Log.e("NgpushActvity", "openUrl error.", e);
    }
  }
}
