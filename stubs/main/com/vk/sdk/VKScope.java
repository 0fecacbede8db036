// Stand-in for the VK Android SDK: com.vk.sdk.VKScope (permission names).
package com.vk.sdk;

public class VKScope {
    public static final String WALL = "wall";
}
