/*
 * Stand-in for org.cocos2dx.lib.Cocos2dxActivity (Cocos2d-x engine, not served by any registry; its
 * real counterpart loads the game's native library and runs the GL renderer). The engine is the
 * host of the game shell: this one loads and renders nothing. It makes itself the engine's context
 * and Cocos2dxHelper's activity before the subclass's onCreate body runs and shows the view of
 * onCreateView(). It has no GL surface, so it never calls onGLCreated(); the method is here for
 * the subclass's override.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
    private static Context sContext = null;
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
        mGLSurfaceView = onCreateView();
        setContentView(mGLSurfaceView);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /** Called by the engine once its GL surface exists; this stand-in has none. */
    public void onGLCreated() {
    }
}
