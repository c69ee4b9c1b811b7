// Stand-in for the Baidu map SDK's MKOLUpdateElement: a city map downloaded or being downloaded.
package com.baidu.mapapi.map.offline;

import com.baidu.mapapi.model.LatLng;

public class MKOLUpdateElement {
	public int cityID;
	public String cityName;
	public int ratio; // percent downloaded
	public boolean update; // a newer map is offered
	public LatLng geoPt; // the city's centre
}
