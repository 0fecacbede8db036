// Stand-in for the VK Android SDK: com.vk.sdk.api.model.VKWallPostResult (the answer to wall.post).
package com.vk.sdk.api.model;

public class VKWallPostResult {
    public int post_id;
}
