/*
 * Stands in for the VK Android SDK 1.x class com.vk.sdk.api.VKApi: builds requests for the VK
 * API methods of the users, friends and audio groups (the application calls the audio group
 * audios()).
 */
package com.vk.sdk.api;

public class VKApi {
    public static Group users() {
        return new Group("users");
    }

    public static Group friends() {
        return new Group("friends");
    }

    public static Group audios() {
        return new Group("audio");
    }

    /** One group of API methods, such as audio: get, search, add and delete. */
    public static class Group {
        private final String mName;

        Group(String name) {
            mName = name;
        }

        public VKRequest get(VKParameters parameters) {
            return new VKRequest(mName + ".get", parameters);
        }

        public VKRequest search(VKParameters parameters) {
            return new VKRequest(mName + ".search", parameters);
        }

        public VKRequest add(VKParameters parameters) {
            return new VKRequest(mName + ".add", parameters);
        }

        public VKRequest delete(VKParameters parameters) {
            return new VKRequest(mName + ".delete", parameters);
        }
    }
}
