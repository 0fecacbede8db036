// Stand-in for the VK Android SDK: com.vk.sdk.api.VKApiConst (parameter names).
package com.vk.sdk.api;

public class VKApiConst {
    public static final String USER_ID = "user_id";
    public static final String FIELDS = "fields";
    public static final String COUNT = "count";
    public static final String MESSAGE = "message";
    public static final String ATTACHMENTS = "attachments";
}
