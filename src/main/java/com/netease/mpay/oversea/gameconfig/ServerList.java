/*
 * Server domain list with expiry and version; defaults are 0, "" and empty.
 */
package com.netease.mpay.oversea.gameconfig;

import java.util.ArrayList;

public class ServerList {
    public long expireTime = 0;
    public String version = "";
    public ArrayList<String> domains = new ArrayList<String>();
}
