package com.google.android.maps;

/**
 * Stand-in for the Maps v1 add-on's MapController: moves the centre of its MapView.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}
}
