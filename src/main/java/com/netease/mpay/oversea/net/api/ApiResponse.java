package com.netease.mpay.oversea.net.api;

/**
 * What a request's answer is parsed into.
 */
public class ApiResponse {
}
