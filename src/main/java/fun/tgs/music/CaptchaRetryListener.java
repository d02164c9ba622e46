package fun.tgs.music;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

/**
 * Listens on the request behind the shown captcha. When it finishes, the slot is freed, the
 * queued requests are repeated and the request's own listener gets the answer.
 */
class CaptchaRetryListener extends VKRequest.VKRequestListener{
    final CaptchaAwareVkListener sdkListener;
    final VKRequest.VKRequestListener listener;

    CaptchaRetryListener(CaptchaAwareVkListener sdkListener, VKRequest.VKRequestListener listener) {
        this.sdkListener = sdkListener;
        this.listener = listener;
    }

    /**
     * The queue is emptied here, so each queued request is repeated once.
     */
    private void reloadCaptchaRequests() {
        for (Object queued : sdkListener.mCaptchaErrorList) {
            VKError error = (VKError) queued;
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
        if (listener != null) {
            listener.onComplete(response);
        }
    }

    @Override
    public void onError(VKError error) {
        super.onError(error);
        // Any failure, a cancel (-102) among them, frees the slot.
        sdkListener.mCaptchaError = null;
        reloadCaptchaRequests();
        if (listener != null) {
            listener.onError(error);
        }
    }
}
