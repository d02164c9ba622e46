/*
 * Stands in for the VK Android SDK 1.x class com.vk.sdk.VKSdkListener: the application's
 * listener for sign-in and captcha events, called on the main thread.
 */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public abstract class VKSdkListener {
    /** A request needs a captcha; captchaError.request waits for its answer or cancellation. */
    public abstract void onCaptchaError(VKError captchaError);

    /** The token given to VKSdk.initialize has expired. */
    public abstract void onTokenExpired(VKAccessToken expiredToken);

    /** Sign-in was refused. */
    public abstract void onAccessDenied(VKError authorizationError);

    /** Sign-in gave a new token. */
    public abstract void onReceiveNewToken(VKAccessToken newToken);
}
