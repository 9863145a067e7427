/*
 * Stand-in for the native voice chat engine's result object (plain): the engine's answer text.
 */
package com.netease.cc.voice;

public class JNIRetObject {
    public String result = "";

    JNIRetObject(String result) {
        this.result = result;
    }
}
