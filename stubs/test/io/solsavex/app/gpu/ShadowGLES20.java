package io.solsavex.app.gpu;

import android.opengl.GLES20;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's GPU under Robolectric: hands out object names and reports shaders as
 * compiled and programs as linked. Every other GLES20 call does nothing.
 */
@Implements(GLES20.class)
public class ShadowGLES20 {
    private static final AtomicInteger names = new AtomicInteger(1);

    @Implementation
    protected static int glCreateShader(int type) {
        return names.getAndIncrement();
    }

    @Implementation
    protected static int glCreateProgram() {
        return names.getAndIncrement();
    }

    @Implementation
    protected static void glGenBuffers(int n, IntBuffer buffers) {
        fill(n, buffers);
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        fill(n, IntBuffer.wrap(buffers, offset, n));
    }

    @Implementation
    protected static void glGenTextures(int n, IntBuffer textures) {
        fill(n, textures);
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        fill(n, IntBuffer.wrap(textures, offset, n));
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        // Every pname but GL_COMPILE_STATUS reads 0 here, whereas GLES20 returns the driver's
        // values.
        params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? GLES20.GL_TRUE : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? GLES20.GL_TRUE : 0);
    }

    @Implementation
    protected static String glGetString(int name) {
        // Other names give an empty string here, unlike GLES20, which returns the driver's
        // strings.
        return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
    }

    private static void fill(int n, IntBuffer buffer) {
        for (int i = 0; i < n; i++) buffer.put(buffer.position() + i, names.getAndIncrement());
    }
}
