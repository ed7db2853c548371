/*
 * Stand-in for org.cocos2dx.lib.Cocos2dxActivity (Cocos2d-x engine, not served by any registry; its
 * real counterpart loads the game's native library and runs the GL renderer). The engine is the
 * host of the game shell: this one loads and renders nothing. It makes itself the engine's context
 * and Cocos2dxHelper's activity before the subclass's onCreate body runs, shows the view of
 * onCreateView(), and calls onGLCreated() once, as the engine does once its surface exists: posted
 * to the main looper when that view is first attached to the window (after onResume).
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class Cocos2dxActivity extends Activity {
    private static Context sContext = null;
    private Cocos2dxGLSurfaceView mGLSurfaceView;
    private boolean mGLCreated = false;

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
        mGLSurfaceView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                if (mGLCreated) {
                    return;
                }
                mGLCreated = true;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed()) {
                            onGLCreated();
                        }
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /** Called once the (stand-in) GL surface exists; subclasses start their game-side work here. */
    public void onGLCreated() {
    }
}
