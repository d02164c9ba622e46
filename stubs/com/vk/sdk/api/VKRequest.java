/*
 * Stands in for the VK Android SDK 1.x class com.vk.sdk.api.VKRequest: one call of a VK API
 * method, answered by the VK stand-in (VKServer). The answer reaches the listener on the main
 * thread, from whichever thread the request was sent. A request may be sent again, and its
 * listener replaced while it waits.
 */
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;

public class VKRequest {
    private final String mMethod;
    final VKParameters mParameters;
    /** The listener that will get the answer. */
    public VKRequestListener requestListener;
    /** The batch it was sent in, told when it finishes. */
    VKBatchRequest mBatch;

    VKRequest(String method, VKParameters parameters) {
        mMethod = method;
        mParameters = parameters;
    }

    /**
     * The server is asked on the calling thread before this returns, and only the answer is
     * posted; the SDK runs the whole request in the background.
     */
    public void executeWithListener(VKRequestListener listener) {
        requestListener = listener;
        repeat();
    }

    /** Replaces the listener that will get the answer. */
    public void setRequestListener(VKRequestListener listener) {
        requestListener = listener;
    }

    /** Sends the request again; its current listener gets the answer. */
    public void repeat() {
        VKAccessToken token = VKSdk.getAccessToken();
        try {
            VKServer.get().take(token);
        } catch (VKError e) {
            answer(null, e);
            return;
        }
        send(token);
    }

    /** Stops waiting for the answer: the listener gets error -102. */
    public void cancel() {
        final VKError error = new VKError(-102, "Operation was canceled");
        error.request = this;
        post(() -> finish(null, error));
    }

    /** Asks the server without taking a place in the rate window (the batch took it). */
    void send(VKAccessToken token) {
        try {
            answer(new VKResponse(VKServer.get().call(mMethod, mParameters, token)), null);
        } catch (VKError e) {
            answer(null, e);
        }
    }

    /**
     * Hands the server's answer on, on the main thread. A server error comes wrapped in error
     * -101 as its apiError; a captcha goes to the SDK listener instead, and the request waits
     * for the answer (VKError.answerCaptcha) or for cancel.
     */
    void answer(final VKResponse response, final VKError apiError) {
        post(() -> {
            if (apiError == null) {
                finish(response, null);
                return;
            }
            apiError.request = this;
            VKSdkListener sdkListener = VKSdk.getListener();
            if (apiError.errorCode == 14 && sdkListener != null) {
                sdkListener.onCaptchaError(apiError);
                return;
            }
            VKError error = new VKError(-101, "API error");
            error.apiError = apiError;
            error.request = this;
            finish(null, error);
        });
    }

    private void finish(VKResponse response, VKError error) {
        if (requestListener != null) {
            if (error == null) {
                requestListener.onComplete(response);
            } else {
                requestListener.onError(error);
            }
        }
        if (mBatch != null) {
            mBatch.finished(this, response, error);
        }
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Gets the answer of a request on the main thread. */
    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }
}
