/*
 * Stands in for the VK Android SDK 1.x class com.vk.sdk.api.model.VKUsersArray: a page of users.
 */
package com.vk.sdk.api.model;

public class VKUsersArray extends VKList<VKApiUserFull> {
}
