// Stand-in for the Baidu map SDK's Stroke: an outline's width and colour (nothing is drawn, so neither is kept).
package com.baidu.mapapi.map;

public final class Stroke {
	public Stroke(int strokeWidth, int color) {
	}
}
