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
     * The queue is emptied here, so each queued request is repeated once.
     */
    private void reloadCaptchaRequests() {
        for (Object aCaptchaErrorList : sdkListener.mCaptchaErrorList) {
            VKError error = (VKError) aCaptchaErrorList;
            VKRequest vkRequest = error.request;
            vkRequest.repeat();
        }
        sdkListener.mCaptchaErrorList.clear();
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
        // Any failure, a cancel (-102) among them, frees the slot.
        sdkListener.mCaptchaError = null;
        reloadCaptchaRequests();

    }
}
