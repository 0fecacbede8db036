package io.solsavex.app.gpu;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the phone's EGL surface under Robolectric: the GL context counts as GL ES 2.0 and
 * creating the surface only sets up libGDX's GL objects, with no native EGL.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
    /** A GL10 that answers glGetString like ShadowGLES20 and does nothing else. */
    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString")
                    ? (((Integer) args[0]) == GL10.GL_VERSION ? "OpenGL ES 2.0" : "")
                    : method.getReturnType() == int.class ? (Object) 0 : method.getReturnType() == boolean.class ? false : null);

    @RealObject private AndroidGraphics real;

    @Implementation
    protected boolean checkGL20() {
        // Always true here, whereas libGDX's checkGL20 asks EGL for a GLES 2.0 config and can find
        // none.
        return true;
    }

    @Implementation
    public void onSurfaceCreated(GL10 gl, EGLConfig config) throws Exception {
        Method setupGL = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
        setupGL.setAccessible(true);
        setupGL.invoke(real, gl);
    }
}
