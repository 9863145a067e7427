/*
 * Minor-area switch, true unless the server sets minor_area_enable false.
 */
package com.netease.mpay.oversea.gameconfig;

public class MinorAreaConfig {
    public boolean enabled = true;
}
