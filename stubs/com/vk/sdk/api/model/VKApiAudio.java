/*
 * Stands in for the VK Android SDK 1.x model com.vk.sdk.api.model.VKApiAudio: one audio record
 * (the fields the application reads).
 */
package com.vk.sdk.api.model;

public class VKApiAudio {
    public int id;
    public int owner_id;
    public String artist;
    public String title;
    /** Length in seconds. */
    public int duration;
    /** Where the audio streams from. */
    public String url;
}
