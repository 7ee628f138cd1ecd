package com.callalin.red;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL view the game draws in.
 */
public class GLSurfaceView2 extends GLSurfaceView {
	public interface Renderer extends GLSurfaceView.Renderer {
	}

	public GLSurfaceView2(Context context) {
		super(context);
	}
}
