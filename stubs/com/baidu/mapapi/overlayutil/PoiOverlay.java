// Stand-in for the Baidu map SDK's overlayutil.PoiOverlay: one marker a POI; a click on one
// calls onPoiClick with its index.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap baiduMap;
	private PoiResult poiResult;
	private final List<Marker> markers = new ArrayList<Marker>();

	public PoiOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(PoiResult poiResult) {
		this.poiResult = poiResult;
	}

	public PoiResult getPoiResult() {
		return poiResult;
	}

	/**
	 * Calling it again adds a second set of markers; the overlayutil version removes its old ones
	 * first.
	 */
	public void addToMap() {
		if (poiResult == null) {
			return;
		}
		for (PoiInfo poi : poiResult.getAllPoi()) {
			markers.add(baiduMap.addOverlay(new MarkerOptions().position(poi.location)
					.icon(BitmapDescriptorFactory.fromResource(android.R.drawable.ic_dialog_map))));
		}
	}

	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		int index = markers.indexOf(marker);
		return index >= 0 && onPoiClick(index);
	}
}
