/*
 * Immutable text-and-url pair used for terms and privacy policy links.
 */
package com.netease.mpay.oversea.gameconfig;

public class TextLink {
    public final String text;
    public final String url;

    public TextLink(String text, String url) {
        this.text = text;
        this.url = url;
    }
}
