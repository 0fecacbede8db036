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
        if (store != null) store.edit().putString("access_token", token == null ? null : token.accessToken)
                .putString("user_id", token == null ? null : token.userId).commit();
    }

    private static volatile android.content.SharedPreferences store;

    /** As the SDK does, the token is kept in the app's preferences: it outlives the activity, not the app's data. */
    static void load(android.content.Context context) {
        store = context.getSharedPreferences("vk_standin_token", 0);
        String token = store.getString("access_token", null);
        current = token == null ? null : new VKAccessToken(token, store.getString("user_id", null));
    }
}
