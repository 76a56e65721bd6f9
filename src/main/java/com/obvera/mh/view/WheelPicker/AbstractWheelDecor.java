package com.obvera.mh.view.WheelPicker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Base class for decorating the Wheel View
 * 
 */
public abstract class AbstractWheelDecor {

	/**
	 * Draws the decoration onto the given canvas.
	 */
	public abstract void drawDecor(Canvas canvas, Rect innerRect, Rect outerRect, Paint decorPaint);
}
