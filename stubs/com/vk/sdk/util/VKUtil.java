/*
 * Stands in for the VK Android SDK 1.x class com.vk.sdk.util.VKUtil (the one helper the
 * application calls).
 */
package com.vk.sdk.util;

import com.vk.sdk.api.VKParameters;

public class VKUtil {
    /** Parameters from alternating names and values. */
    public static VKParameters paramsFrom(Object... keysAndValues) {
        VKParameters parameters = new VKParameters();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            parameters.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return parameters;
    }
}
