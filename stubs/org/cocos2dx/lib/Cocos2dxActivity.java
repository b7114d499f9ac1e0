// Stand-in for the cocos2d-x engine's activity: the engine is not part of this project. It puts a
// bare GLSurfaceView as content and has no GL thread, so GL work runs on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    protected GLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = new GLSurfaceView(this);
        setContentView(mGLSurfaceView);
    }

    public void runOnGLThread(Runnable task) {
        runOnUiThread(task);
    }
}
