package com.netease.androidcrashhandler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One report to post: its form fields and an optional attached file.
 */
public class MyPostEntity {
    /**
     * Keeps the order in which keys were first set. Setting a key again replaces its value in
     * place.
     */
    final Map<String, String> params = new LinkedHashMap<>();
    String fileContent;
    String fileName;
    String mimeType;

    public MyPostEntity() {
    }

    /** A separate copy: what is set on it stays off the original. */
    public MyPostEntity(MyPostEntity other) {
        params.putAll(other.params);
        fileContent = other.fileContent;
        fileName = other.fileName;
        mimeType = other.mimeType;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * An entity holds one file, and a later call replaces it. The file is sent only when fileName
     * isn't null.
     */
    public void setFile(String content, String fileName, String mimeType) {
        this.fileContent = content;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }
}
