/*
 * A request param with a fixed name and value. ApiRequest URL-encodes both, and a null value goes
 * out as the text "null".
 */
package com.netease.mpay.oversea.net.param;

public class StringParam implements RequestParam {
    private final String name;
    private final String value;

    public StringParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
