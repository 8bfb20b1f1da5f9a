/*
 * Map layer for circles, polylines and polygons: each add method turns an options object into a
 * drawable object, adds it to the layer and returns it, or returns null and adds nothing when the
 * options are null.
 */
package com.jalrolix.maps.layers;

import com.jalrolix.maps.objects.Circle;
import com.jalrolix.maps.objects.CircleOptions;
import com.jalrolix.maps.objects.MapObject;
import com.jalrolix.maps.objects.Polygon;
import com.jalrolix.maps.objects.PolygonOptions;
import com.jalrolix.maps.objects.Polyline;
import com.jalrolix.maps.objects.PolylineOptions;

public class VectorLayer extends MapLayer<MapObject> {
	/**
	 * Shared by every VectorLayer: each constructor takes the current value and then increments
	 * it, so the first layer gets LAYER_VECTOR_ZINDEX and the next gets one more.
	 */
	public static int	zVectorLayerIndexCounter	= MapLayer.LAYER_VECTOR_ZINDEX;

	public VectorLayer() {
		super();
		// Vector layers take indices counting up from 100.
		this.mZIndex = zVectorLayerIndexCounter++;
		MapLayer.zCustomLayerIndexCounter--; // Give back the custom index taken by the base constructor.
	}

	public Circle addCircle(CircleOptions options) {
		if (options == null)
			return null;
		Circle circle = new Circle(options);
		this.add(circle);
		return circle;
	}

	public Polyline addPolyline(PolylineOptions options) {
		if (options == null)
			return null;
		Polyline polyline = new Polyline(options);
		this.add(polyline);
		return polyline;
	}

	public Polygon addPolygon(PolygonOptions options) {
		if (options == null)
			return null;
		Polygon polygon = new Polygon(options);
		this.add(polygon);
		return polygon;
	}
}
