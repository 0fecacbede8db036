// Stand-in for the VK Android SDK: com.vk.sdk.api.methods.VKApiUsers (users.* requests).
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiUsers {
    public VKRequest get() {
        return get(null);
    }

    public VKRequest get(VKParameters params) {
        return new VKRequest("users.get", params);
    }
}
