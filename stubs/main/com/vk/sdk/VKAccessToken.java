// Stand-in for the VK Android SDK: com.vk.sdk.VKAccessToken (the token of the current login).
package com.vk.sdk;

public class VKAccessToken {
    public String accessToken;
    public String userId;

    private static volatile VKAccessToken current;

    VKAccessToken(String accessToken, String userId) {
        this.accessToken = accessToken;
        this.userId = userId;
    }

    public static VKAccessToken currentToken() {
        return current;
    }

    static void setCurrent(VKAccessToken token) {
        current = token;
    }
}
