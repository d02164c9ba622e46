/*
 * Stands in for the VK Android SDK 1.x class com.vk.sdk.api.model.VKList: one page of a list the
 * VK API returns, with the list's total count.
 */
package com.vk.sdk.api.model;

import java.util.ArrayList;

public class VKList<T> extends ArrayList<T> {
    /** The whole list's size as the server reported it; -1 when it reported none. */
    public int count = -1;

    public int getCount() {
        return count < 0 ? size() : count;
    }
}
