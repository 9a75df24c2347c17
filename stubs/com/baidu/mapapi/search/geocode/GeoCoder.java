// Stand-in for the Baidu search SDK's GeoCoder: reverse geocoding over the places of PoiData,
// answered on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiData;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
	/** Places this close to the point are listed with it. */
	private static final double POI_RADIUS = 1000;
	/** A point farther than this from every known place has no address. */
	private static final double CITY_RADIUS = 100000;

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		List<PoiInfo> pois = new ArrayList<PoiInfo>();
		ReverseGeoCodeResult.AddressComponent address = null;
		if (option.location != null) {
			// Reads the local PoiData places within 100 km instead of asking Baidu's online
			// geocoding service; the first one's city becomes the address.
			List<PoiData> near = PoiData.near(option.location, CITY_RADIUS);
			if (!near.isEmpty()) {
				address = new ReverseGeoCodeResult.AddressComponent();
				address.city = near.get(0).city;
			}
			for (PoiData p : near) {
				if (PoiData.distance(option.location, p.location) <= POI_RADIUS) {
					pois.add(p.toPoiInfo());
				}
			}
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(pois, address);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
