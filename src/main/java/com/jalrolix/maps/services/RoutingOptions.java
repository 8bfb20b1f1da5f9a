/*
 * Holds routing parameters with fixed defaults: no algorithm or mode, MOTOR travel, and neither
 * instructions nor alternatives. Each enum carries a code from MapConfig, which toInt returns
 * instead of the ordinal, so reordering the constants does not change the codes.
 */
package com.jalrolix.maps.services;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.util.MapConfig;

import java.util.ArrayList;

/**
 * Tham số tìm đường (routing): điểm đi qua, thuật toán, phương tiện, có hướng dẫn và đường thay thế
 * hay không.
 */
public class RoutingOptions {

	public enum AlgoType {
		OSRM(MapConfig.OSRM_ALGO);

		private final int code;

		AlgoType(int code) {
			this.code = code;
		}

		public int toInt() {
			return code;
		}
	}

	public enum TravelMode {
		WALKING(MapConfig.TravelMode.WALKING),
		MOTOR(MapConfig.TravelMode.MOTOR),
		CAR(MapConfig.TravelMode.CAR),
		LORRY(MapConfig.TravelMode.LORRY);

		private final int code;

		TravelMode(int code) {
			this.code = code;
		}

		public int toInt() {
			return code;
		}
	}

	/**
	 * getWaypoints returns this same list, so waypoints are added to it directly and keep their
	 * insertion order.
	 */
	private final ArrayList<LatLng> waypoints = new ArrayList<LatLng>();
	private AlgoType algoType = null;
	private String mode = null;
	private TravelMode travelMode = TravelMode.MOTOR;
	private boolean instruction = false;
	private boolean alternative = false;

	public ArrayList<LatLng> getWaypoints() {
		return waypoints;
	}

	public AlgoType getAlgoType() {
		return algoType;
	}

	public String getMode() {
		return mode;
	}

	public TravelMode getTravelMode() {
		return travelMode;
	}

	public boolean getInstruction() {
		return instruction;
	}

	public boolean getAlternative() {
		return alternative;
	}
}
