package gpu;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU (registered as a Robolectric shadow in robolectric.properties).
 * Robolectric runs no GL thread, so a GLSurfaceView's renderer would never be called: here it is
 * called on the main looper instead, with a GL10 that draws nothing and gives RENDERER as its
 * renderer's name. The surface is created once the code that set the renderer has returned;
 * queued events run at once and requestRender draws one frame.
 */
@Implements(GLSurfaceView.class)
public class GLSurfaceViewStandIn extends ShadowGLSurfaceView {
	/** Names no GPU that MapContainer knows, so the app picks the vector map. */
	public static final String RENDERER = "Stand-in GL (draws nothing)";

	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class[] { GL10.class }, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					Class<?> type = method.getReturnType();
					// Every glGetString name, not just the renderer's, gets RENDERER here; a real
					// GL answers each name differently.
					if (method.getName().equals("glGetString")) {
						return RENDERER;
					} else if (type == boolean.class) {
						return false;
					} else if (type == int.class) {
						return 0;
					} else if (type == float.class) {
						return 0f;
					}
					return null;
				}
			});

	@RealObject
	private GLSurfaceView view;

	private GLSurfaceView.Renderer renderer = null;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer r) {
		renderer = r;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				renderer.onSurfaceCreated(GL, null);
				renderer.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
			}
		});
	}

	/**
	 * The mode is ignored: unlike Android's continuous default, nothing draws except through
	 * requestRender.
	 */
	@Implementation
	protected void setRenderMode(int renderMode) {
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		r.run();
	}

	@Implementation
	protected void requestRender() {
		if (renderer != null) {
			renderer.onDrawFrame(GL);
		}
	}
}
