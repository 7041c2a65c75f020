package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Maps v1 add-on's OverlayItem: a pin with a position, a title, a snippet and
 * an optional marker of its own.
 */
public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;
	Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
