// Stand-in for the VK Android SDK: com.vk.sdk.VKSdk. Login always succeeds for the stand-in user (VKStandIn),
// unless a test asked for a cancel; the result reaches the activity's onActivityResult, as the SDK's login
// activity would deliver it.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.vk.sdk.api.VKError;
import java.lang.reflect.Method;

public class VKSdk {
    /** Request code of the login activity. */
    public static final int LOGIN_REQUEST_CODE = 0x282D;

    private static volatile int appId;

    public static void customInitialize(Context context, int appId, String apiVersion) {
        VKSdk.appId = appId;
        VKAccessToken.load(context);
    }

    public static void login(final Activity activity, String... scope) {
        final boolean cancel = VKStandIn.cancelNextLogin;
        VKStandIn.cancelNextLogin = false;
        new Handler(Looper.getMainLooper()).post(() ->
                deliverResult(activity, LOGIN_REQUEST_CODE, cancel ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent()));
    }

    public static void logout() {
        VKAccessToken.setCurrent(null);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != LOGIN_REQUEST_CODE) return false;
        if (resultCode == Activity.RESULT_OK) {
            VKAccessToken token = new VKAccessToken(VKStandIn.issueToken(), String.valueOf(VKStandIn.userId));
            VKAccessToken.setCurrent(token);
            callback.onResult(token);
        } else {
            callback.onError(new VKError(VKError.VK_CANCELED));
        }
        return true;
    }

    /** Calls the activity's (protected) onActivityResult, as the framework does when a started activity ends. */
    public static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, resultCode, data);
                    return;
                } catch (NoSuchMethodException ignored) {
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
