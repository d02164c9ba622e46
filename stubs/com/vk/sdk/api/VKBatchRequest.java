/*
 * Stands in for the VK Android SDK 1.x class com.vk.sdk.api.VKBatchRequest: sends several
 * requests as one (one place in the rate window) and reports once, when all have answered or
 * the first has failed.
 */
package com.vk.sdk.api;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import java.util.Arrays;

public class VKBatchRequest {
    private final VKRequest[] mRequests;
    private VKResponse[] mResponses;
    private VKBatchRequestListener mListener;
    private int mLeft;

    public VKBatchRequest(VKRequest... requests) {
        mRequests = requests;
    }

    public void executeWithListener(VKBatchRequestListener listener) {
        mListener = listener;
        mResponses = new VKResponse[mRequests.length];
        mLeft = mRequests.length;
        for (VKRequest request : mRequests) {
            request.mBatch = this;
        }
        VKAccessToken token = VKSdk.getAccessToken();
        try {
            VKServer.get().take(token);
        } catch (VKError e) {
            mRequests[0].answer(null, e);
            return;
        }
        for (VKRequest request : mRequests) {
            request.send(token);
        }
    }

    /** Called on the main thread as each request answers; the first error ends the batch. */
    void finished(VKRequest request, VKResponse response, VKError error) {
        if (mLeft <= 0) {
            return;
        }
        if (error != null) {
            mLeft = 0;
            mListener.onError(error);
            return;
        }
        mResponses[Arrays.asList(mRequests).indexOf(request)] = response;
        if (--mLeft == 0) {
            mListener.onComplete(mResponses);
        }
    }

    /** Gets the answer of a batch on the main thread. */
    public abstract static class VKBatchRequestListener {
        public void onComplete(VKResponse[] responses) {
        }

        public void onError(VKError error) {
        }
    }
}
