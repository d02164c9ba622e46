/*
 * Stands in for the VK Android SDK 1.x class com.vk.sdk.VKCaptchaDialog: asks the user to type
 * the captcha of a request, then sends the request again with the answer, or cancels it.
 */
package com.vk.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {
    private final VKError mCaptchaError;

    public VKCaptchaDialog(VKError captchaError) {
        mCaptchaError = captchaError;
    }

    /**
     * Shows the captcha on the top activity. With no activity to show it on, the request is
     * cancelled.
     */
    public void show() {
        Activity activity = VKUIHelper.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            mCaptchaError.request.cancel();
            return;
        }
        final EditText answer = new EditText(activity);
        // Shows captchaImg, an image URL, as text; the real dialog loads and shows the image.
        new AlertDialog.Builder(activity)
                .setTitle("Enter the code")
                .setMessage(mCaptchaError.captchaImg)
                .setView(answer)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> mCaptchaError.answerCaptcha(answer.getText().toString()))
                .setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> mCaptchaError.request.cancel())
                .setOnCancelListener(dialog -> mCaptchaError.request.cancel())
                .show();
    }
}
