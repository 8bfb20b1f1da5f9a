package com.seldatix.map;

import java.util.ArrayList;

/**
 * Lộ trình: độ rộng, màu đường và các điểm
 */
public class RouteInfo {
	public int width;
	public int colorRoute;
	public ArrayList<RouteNodeInfo> listNode = new ArrayList<RouteNodeInfo>();
}
