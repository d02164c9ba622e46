/*
 * Stands in for the VK Android SDK 1.x class com.vk.sdk.api.model.VKAudioArray: a page of audio
 * records.
 */
package com.vk.sdk.api.model;

public class VKAudioArray extends VKList<VKApiAudio> {
}
