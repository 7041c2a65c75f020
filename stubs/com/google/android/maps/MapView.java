package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps v1 add-on's MapView. It fetches no tiles: it draws a plain background
 * (darker in satellite mode) and its overlays on top, at one fixed street-level scale with its
 * centre point in the middle of the view, and offers taps to its overlays.
 */
public class MapView extends View {
	/** Pixels per degree at zoom level 15 (256-pixel tiles, 2^15 of them around the globe). */
	private static final double PIXELS_PER_DEGREE = 256.0 * (1 << 15) / 360.0;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private boolean satellite;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	Point toPixels(GeoPoint point) {
		return new Point(
				getWidth() / 2 + (int) Math.round((point.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * PIXELS_PER_DEGREE),
				getHeight() / 2 - (int) Math.round((point.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * PIXELS_PER_DEGREE));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? 0xFF33402F : 0xFFEAE6DC);
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				invalidate();
				return true;
			}
		}
		// Consumes every touch but never pans, unlike the add-on's MapView, which drags the map.
		return true;
	}
}
