/*
 * Stands in for the VK Android SDK 1.x class com.vk.sdk.api.VKParameters: the parameters of a
 * VK API call by name.
 */
package com.vk.sdk.api;

import com.vk.sdk.util.VKUtil;

import java.util.HashMap;

public class VKParameters extends HashMap<String, Object> {
    /** Parameters from alternating names and values. */
    public static VKParameters from(Object... keysAndValues) {
        return VKUtil.paramsFrom(keysAndValues);
    }
}
