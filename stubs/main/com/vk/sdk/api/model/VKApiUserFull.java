// Stand-in for the VK Android SDK: com.vk.sdk.api.model.VKApiUserFull (a parsed user).
package com.vk.sdk.api.model;

public class VKApiUserFull {
    public int id;
    public String first_name;
    public String last_name;
    public String photo_100;
}
