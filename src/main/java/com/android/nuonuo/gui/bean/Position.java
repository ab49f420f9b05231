/*
 * One place on a map, with a name, an address line, and latitude and longitude as doubles. The
 * coordinates can be written here but have no getters.
 */
package com.android.nuonuo.gui.bean;

/**
 * 地图上的一个地点
 */
public class Position {

	private String title;// 名称
	private String snippet;// 地址
	private double lat;// 纬度
	private double lon;// 经度

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}
}
