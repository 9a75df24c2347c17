// Stand-in for the Baidu map SDK's Marker: a point on the map, drawn as a clickable view.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private final LatLng position;
	private final Bundle extraInfo;
	View view;

	Marker(MarkerOptions options) {
		position = options.position;
		extraInfo = options.extraInfo;
	}

	public LatLng getPosition() {
		return position;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
