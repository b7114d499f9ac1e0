// Stand-in for the emulator core's view, which is not part of this project: a SurfaceView that
// measures to the frame size times its scaling mode, within what its parent allows.
package com.androidemu;

import android.content.Context;
import android.view.SurfaceView;

public class EmulatorView extends SurfaceView {
    private int actualWidth;
    private int actualHeight;
    private int scalingMode = 2;

    public EmulatorView(Context context) {
        super(context);
    }

    public void setActualSize(int width, int height) {
        actualWidth = width;
        actualHeight = height;
        requestLayout();
    }

    public void setScalingMode(int mode) {
        scalingMode = mode;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(fit(actualWidth * scalingMode, widthMeasureSpec),
                fit(actualHeight * scalingMode, heightMeasureSpec));
    }

    private static int fit(int size, int measureSpec) {
        return MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED
                ? size : Math.min(size, MeasureSpec.getSize(measureSpec));
    }
}
