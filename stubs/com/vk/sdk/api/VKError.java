/*
 * Stands in for the VK Android SDK 1.x class com.vk.sdk.api.VKError: an error of a request or
 * of sign-in. Errors of the VK API (such as 5 authorization failed, 6 too many requests per
 * second, 14 captcha needed) reach request listeners wrapped in error -101 as its apiError; -102
 * means the request was cancelled.
 */
package com.vk.sdk.api;

/**
 * The SDK's VKError is a VKObject; this one can be thrown.
 */
public class VKError extends RuntimeException {
    public int errorCode;
    public String errorMessage;
    /** The VK API's own error, when the server gave one. */
    public VKError apiError;
    /** The request that failed. */
    public VKRequest request;
    /** For error 14: the captcha's id, and its picture (here the text it shows). */
    public String captchaSid, captchaImg;

    public VKError(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /** Sends the request again with the user's answer to its captcha. */
    public void answerCaptcha(String answer) {
        request.mParameters.put("captcha_sid", captchaSid);
        request.mParameters.put("captcha_key", answer);
        request.repeat();
    }
}
