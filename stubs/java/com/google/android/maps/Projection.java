// Stand-in for Google Maps v1 (com.google.android.maps): a plain projection around the map's
// centre, 256 * 2^zoom pixels for 360 degrees, north up.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		double scale = 256.0 * Math.pow(2, mapView.getZoomLevel()) / 360e6;
		GeoPoint centre = mapView.getMapCenter();
		out.x = (int) Math.round(mapView.getWidth() / 2.0
				+ (in.getLongitudeE6() - centre.getLongitudeE6()) * scale);
		out.y = (int) Math.round(mapView.getHeight() / 2.0
				- (in.getLatitudeE6() - centre.getLatitudeE6()) * scale);
		return out;
	}
}
