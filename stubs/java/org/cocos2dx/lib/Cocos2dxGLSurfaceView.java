/*
 * Stand-in for org.cocos2dx.lib.Cocos2dxGLSurfaceView (Cocos2d-x engine, not served by any
 * registry). A plain GLSurfaceView: no renderer is set and nothing is drawn.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
