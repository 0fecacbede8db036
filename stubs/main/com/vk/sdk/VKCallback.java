// Stand-in for the VK Android SDK: com.vk.sdk.VKCallback (the app subclasses it, so it is a class here).
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public abstract class VKCallback<RESULT> {
    public abstract void onResult(RESULT res);

    public abstract void onError(VKError error);
}
