package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps v1 add-on's ItemizedOverlay: draws each item's marker (or the default
 * one) at the item's place on the MapView, and reports a tap on a marker to onTap(index).
 * populate() takes the items from the subclass.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	public Item getItem(int position) {
		return items.get(position);
	}

	/** Puts the marker's bottom centre on the item's position. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected boolean onTap(int index) {
		return false;
	}

	private Drawable markerOf(Item item) {
		return item.marker != null ? item.marker : defaultMarker;
	}

	/**
	 * The shadow argument is ignored and no marker shadow is drawn, unlike the add-on, which draws
	 * shadows.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : items) {
			Point at = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(at.x, at.y);
			markerOf(item).draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		if (event.getAction() != MotionEvent.ACTION_UP)
			return false;
		for (int i = items.size() - 1; i >= 0; i--) {
			Point at = mapView.toPixels(items.get(i).getPoint());
			if (markerOf(items.get(i)).getBounds().contains((int) event.getX() - at.x, (int) event.getY() - at.y))
				return onTap(i);
		}
		return false;
	}
}
