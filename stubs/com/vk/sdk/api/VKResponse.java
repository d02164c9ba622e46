/*
 * Stands in for the VK Android SDK 1.x class com.vk.sdk.api.VKResponse: the answer of a request,
 * as model objects (VKAudioArray, VKUsersArray, or the number the method returns).
 */
package com.vk.sdk.api;

public class VKResponse {
    public Object parsedModel;

    VKResponse(Object parsedModel) {
        this.parsedModel = parsedModel;
    }
}
