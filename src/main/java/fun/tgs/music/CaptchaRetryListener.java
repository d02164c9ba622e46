package fun.tgs.music;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

/**
 * Listens on the request behind the shown captcha. When it finishes, the slot is freed and the
 * queued requests are repeated.
 */
class CaptchaRetryListener extends VKRequest.VKRequestListener{
    final CaptchaAwareVkListener sdkListener;

    CaptchaRetryListener(CaptchaAwareVkListener sdkListener) {
        this.sdkListener = sdkListener;
    }

    /**
     * The queue is not emptied here, so each resolution repeats every request ever queued.
     */
    private void reloadCaptchaRequests() {
        for (Object aCaptchaErrorList : sdkListener.mCaptchaErrorList) {
            VKError error = (VKError) aCaptchaErrorList;
            VKRequest vkRequest = error.request;
            vkRequest.repeat();
        }
    }

    @Override
    public void onComplete(VKResponse response) {
        super.onComplete(response);
        sdkListener.mCaptchaError = null;
        reloadCaptchaRequests();
    }

    @Override
    public void onError(VKError error) {
        super.onError(error);
        // Only error code -102 frees the slot. Any other failure leaves the captcha slot taken,
        // and later captchas keep queueing.
        if (error.errorCode == -102) {
            sdkListener.mCaptchaError = null;
            reloadCaptchaRequests();
        }

    }
}
