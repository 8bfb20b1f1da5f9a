package com.seldatix.map;

/**
 * Một điểm trên lộ trình: toạ độ, icon, tiêu đề và mô tả của marker
 */
public class RouteNodeInfo {
	public double lat;
	public double lng;
	public int drawableNode;
	public String title;
	public String description;
}
