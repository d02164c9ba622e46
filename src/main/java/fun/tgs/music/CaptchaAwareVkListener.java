/*
 * Reacts to VK SDK events: it shows denial messages, saves new tokens and turns VK sync on, and
 * starts authorization again when a token expires. For captchas it keeps at most one dialog open.
 * mCaptchaError holds the request whose captcha is showing, and captchas for other requests wait
 * in mCaptchaErrorList. CaptchaRetryListener, wrapped around the shown request, frees the slot and
 * repeats the queued requests.
 */
package fun.tgs.music;

import android.widget.Toast;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCaptchaDialog;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;

import fun.tgs.music.tools.Const;

import java.util.ArrayList;

class CaptchaAwareVkListener extends VKSdkListener {
    final MusicApp app;
    /**
     * Null means no captcha is showing; CaptchaRetryListener sets it back to null when the shown
     * request ends.
     */
    public VKError mCaptchaError;

    public ArrayList mCaptchaErrorList = new ArrayList();

    CaptchaAwareVkListener(MusicApp app) {
        this.app = app;
    }

    @Override
    public void onAccessDenied(VKError authorizationError) {
        if(authorizationError.errorMessage!=null && app.getApplicationContext()!=null){
            Toast.makeText(app.getApplicationContext(), authorizationError.errorMessage,
                Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCaptchaError(VKError captchaError) {
        if(captchaError!=null){
            // The first captcha, or a renewed one of the request whose captcha is shown, gets a
            // dialog and a retry listener, which hands the answer on to the request's own
            // listener. Others wait in mCaptchaErrorList.
            if(mCaptchaError==null || mCaptchaError.request==captchaError.request){
                new VKCaptchaDialog(captchaError).show();
                mCaptchaError = captchaError;
                VKRequest vkRequest = mCaptchaError.request;
                // The type check stops a request that gets a second captcha from being wrapped
                // twice, which would free the slot and replay the queue twice.
                if (!(vkRequest.requestListener instanceof CaptchaRetryListener)) {
                    vkRequest.setRequestListener(new CaptchaRetryListener(this, vkRequest.requestListener));
                }
            }else{
                mCaptchaErrorList.add(captchaError);
            }
        }

    }

    @Override
    public void onReceiveNewToken(VKAccessToken newToken) {
        // The key must match the one processVKInit in MusicApp uses to read the token at startup.
        newToken.saveTokenToSharedPreferences(app.getApplicationContext(), "VK_ACCESS_TOKEN");
        app.setVKSync(true);
    }

    @Override
    public void onTokenExpired(VKAccessToken expiredToken) {
        VKSdk.authorize(Const.VK_SCOPE);
    }
}
