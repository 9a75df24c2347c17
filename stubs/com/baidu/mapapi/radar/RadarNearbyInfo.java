// Stand-in for the Baidu radar SDK's RadarNearbyInfo: one user's uploaded position.
package com.baidu.mapapi.radar;

import com.baidu.mapapi.model.LatLng;

public class RadarNearbyInfo {
	public String userID;
	public LatLng pt;
	public String comments;
	public int distance;
}
