// Stand-in for the VK Android SDK: com.vk.sdk.api.VKParameters (request parameters).
package com.vk.sdk.api;

import java.util.HashMap;

public class VKParameters extends HashMap<String, Object> {
    public VKParameters() {}

    public static VKParameters from(Object... args) {
        VKParameters p = new VKParameters();
        for (int i = 0; i + 1 < args.length; i += 2) p.put(String.valueOf(args[i]), args[i + 1]);
        return p;
    }
}
