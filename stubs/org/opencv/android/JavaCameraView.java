package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for OpenCV's camera view, the concrete class the layouts name. Its frames come from
 * image files (see CameraBridgeViewBase).
 */
public class JavaCameraView extends CameraBridgeViewBase {
	public JavaCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
