// Stand-in for the Baidu search SDK's PoiSearch: searches the places of PoiData and answers on
// the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiData;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** Places matching the keyword within the radius (any distance if none), nearest first. */
	public boolean searchNearby(PoiNearbySearchOption option) {
		// Reads the local PoiData places, not Baidu's online search; a null location finds
		// nothing, reported as RESULT_NOT_FOUND.
		List<PoiData> found = option.location == null ? new ArrayList<PoiData>()
				: PoiData.near(option.location,
						option.radius > 0 ? option.radius : Double.MAX_VALUE);
		deliver(select(found, option.keyword, option.pageCapacity));
		return true;
	}

	/** Places of the city whose name, address or kind holds the keyword. */
	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiData> found = new ArrayList<PoiData>();
		for (PoiData p : PoiData.all()) {
			if (p.inCity(option.city)) {
				found.add(p);
			}
		}
		deliver(select(found, option.keyword, option.pageCapacity));
		return true;
	}

	public boolean searchPoiDetail(PoiDetailSearchOption option) {
		final PoiDetailResult result = new PoiDetailResult(PoiData.byUid(option.uid));
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiDetailResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	private static PoiResult select(List<PoiData> found, String keyword, int capacity) {
		List<PoiInfo> pois = new ArrayList<PoiInfo>();
		for (PoiData p : found) {
			// Keeps the first capacity matches and offers no further pages, unlike the SDK's paged
			// results.
			if (p.matches(keyword) && pois.size() < capacity) {
				pois.add(p.toPoiInfo());
			}
		}
		return new PoiResult(pois);
	}

	private void deliver(final PoiResult result) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
