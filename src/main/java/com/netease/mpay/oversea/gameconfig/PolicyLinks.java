/*
 * Terms and privacy links; each stays null when the server omits it.
 */
package com.netease.mpay.oversea.gameconfig;

public class PolicyLinks {
    public TextLink terms;
    public TextLink privacy;
}
