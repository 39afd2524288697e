/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib; the engine is not rebuilt): an
 * Activity whose onCreate shows the view that onCreateView() returns. Nothing is rendered.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();
}
