// Stand-in for the VK Android SDK: com.vk.sdk.api.VKRequest. Requests are answered at once from the
// stand-in's own data (com.vk.sdk.VKStandIn); wall.post and apps.sendRequest are kept there.
package com.vk.sdk.api;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKStandIn;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKWallPostResult;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VKRequest {
    public final String methodName;
    private final VKParameters params;

    public VKRequest(String method, VKParameters params) {
        this.methodName = method;
        this.params = params != null ? params : new VKParameters();
    }

    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {}

        public void onError(VKError error) {}
    }

    public void executeWithListener(VKRequestListener listener) {
        if (VKAccessToken.currentToken() == null) {
            VKError error = new VKError(VKError.VK_API_ERROR);
            error.errorMessage = "User authorization failed: no access_token passed.";
            listener.onError(error);
            return;
        }
        if (VKStandIn.failNextRequest) {
            VKStandIn.failNextRequest = false;
            VKError error = new VKError(VKError.VK_API_ERROR);
            error.errorMessage = "Internal server error";
            listener.onError(error);
            return;
        }
        VKResponse response = new VKResponse();
        response.request = this;
        try {
            switch (methodName) {
                case "users.get": {
                    VKApiUserFull user = new VKApiUserFull();
                    user.id = VKStandIn.userId;
                    user.first_name = VKStandIn.firstName;
                    user.last_name = VKStandIn.lastName;
                    user.photo_100 = VKStandIn.photo100;
                    List<VKApiUserFull> users = new ArrayList<>();
                    users.add(user);
                    response.parsedModel = users;
                    response.json = new JSONObject().put("response", new JSONArray().put(new JSONObject()
                            .put("id", user.id).put("first_name", user.first_name)
                            .put("last_name", user.last_name).put("photo_100", user.photo_100)));
                    break;
                }
                case "wall.post": {
                    VKStandIn.wallPosts.add(new HashMap<>(params));
                    VKWallPostResult result = new VKWallPostResult();
                    result.post_id = VKStandIn.wallPosts.size();
                    response.parsedModel = result;
                    response.json = new JSONObject().put("response", new JSONObject().put("post_id", result.post_id));
                    break;
                }
                case "apps.getFriendsList": {
                    int count = params.containsKey(VKApiConst.COUNT)
                            ? Integer.parseInt(String.valueOf(params.get(VKApiConst.COUNT))) : Integer.MAX_VALUE;
                    JSONArray items = new JSONArray();
                    for (Object[] f : VKStandIn.friendsSnapshot()) {
                        if (items.length() >= count) break;
                        items.put(new JSONObject().put("id", f[0]).put("first_name", f[1])
                                .put("last_name", f[2]).put("photo_100", f[3]));
                    }
                    response.json = new JSONObject().put("response",
                            new JSONObject().put("count", VKStandIn.friends.size()).put("items", items));
                    break;
                }
                case "apps.sendRequest": {
                    VKStandIn.sentRequests.add(new HashMap<>(params));
                    Integer requestId = VKStandIn.sentRequests.size();
                    // A raw request (no model class) has no parsedModel in the SDK, only json.
                    response.json = new JSONObject().put("response", requestId);
                    break;
                }
                default: {
                    VKError error = new VKError(VKError.VK_API_ERROR);
                    error.errorMessage = "Unknown method passed: " + methodName;
                    listener.onError(error);
                    return;
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        listener.onComplete(response);
    }
}
