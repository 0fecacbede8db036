// Stand-in for the VK Android SDK: com.vk.sdk.api.VKApi (method groups).
package com.vk.sdk.api;

import com.vk.sdk.api.methods.VKApiUsers;
import com.vk.sdk.api.methods.VKApiWall;

public class VKApi {
    public static VKApiUsers users() {
        return new VKApiUsers();
    }

    public static VKApiWall wall() {
        return new VKApiWall();
    }
}
