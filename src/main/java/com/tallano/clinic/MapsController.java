package com.tallano.clinic;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Puts numbered pins on the map view of MapsActivity. The pins are the items of one overlay; a
 * tap on a pin shows its title and description.
 */
public class MapsController {

	private final MapsActivity activity;
	private final MapView mapView;
	private final PinOverlay pins;
	private Drawable pin;

	public MapsController(MapsActivity activity, MapView mapView, Drawable pin, boolean satellite) {
		this.activity = activity;
		this.mapView = mapView;
		this.pin = pin;
		mapView.setSatellite(satellite);
		pins = new PinOverlay(pin);
		mapView.getOverlays().add(pins);
	}

	public void clearPins() {
		pins.clear();
		mapView.invalidate();
	}

	/** Pins drawn from now on use this marker. */
	public void changePin(Drawable pin) {
		this.pin = pin;
	}

	/**
	 * Draws pin id at point, replacing an earlier pin with that id; a pin without a point is not
	 * drawn. goToLocation centres the map on the pin.
	 */
	public void drawPin(int id, GeoPoint point, String title, String description, Boolean goToLocation) {
		if (point == null)
			return;
		pins.put(id, new OverlayItem(point, title, description), pin);
		if (goToLocation)
			mapView.getController().setCenter(point);
		mapView.invalidate();
	}

	private class PinOverlay extends ItemizedOverlay<OverlayItem> {
		private final TreeMap<Integer, OverlayItem> items = new TreeMap<Integer, OverlayItem>();
		private ArrayList<OverlayItem> inOrder = new ArrayList<OverlayItem>();

		PinOverlay(Drawable pin) {
			super(boundCenterBottom(pin));
			populate();
		}

		void put(int id, OverlayItem item, Drawable pin) {
			item.setMarker(boundCenterBottom(pin));
			items.put(id, item);
			inOrder = new ArrayList<OverlayItem>(items.values());
			populate();
		}

		void clear() {
			items.clear();
			inOrder.clear();
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return inOrder.get(i);
		}

		@Override
		public int size() {
			return items.size();
		}

		@Override
		protected boolean onTap(int index) {
			OverlayItem item = getItem(index);
			new AlertDialog.Builder(activity).setTitle(item.getTitle()).setMessage(item.getSnippet())
					.setPositiveButton(android.R.string.ok, null).show();
			return true;
		}
	}
}
