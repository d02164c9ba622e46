/*
 * Stands in for the VK Android SDK 1.x model com.vk.sdk.api.model.VKApiUserFull: one user (the
 * fields the application reads). Fields the request did not ask for stay unset.
 */
package com.vk.sdk.api.model;

public class VKApiUserFull {
    public int id;
    public String first_name;
    public String last_name;
    public boolean online;
    public boolean online_mobile;
    public String photo_100;
    public Counters counters;

    /** The counters of a user's page. */
    public static class Counters {
        public int friends;
    }
}
