/*
 * A SurfaceView whose context-only constructor keeps its SurfaceHolder and sets it to push
 * buffers, the surface type older camera previews need; the attribute constructors just call the
 * superclass.
 */
package com.galririx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView {
    
    private SurfaceHolder holder;
    
    CameraPreview(Context context) {
        super(context);
        holder = getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
