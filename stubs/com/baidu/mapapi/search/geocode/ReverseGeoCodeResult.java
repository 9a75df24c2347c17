// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the city of a point and the places
// near it.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
	private final List<PoiInfo> poiList;
	private final AddressComponent address;

	public static class AddressComponent {
		public String city;
	}

	ReverseGeoCodeResult(List<PoiInfo> poiList, AddressComponent address) {
		this.poiList = address == null ? null : poiList;
		this.address = address;
		if (address == null) {
			error = ERRORNO.RESULT_NOT_FOUND;
		}
	}

	/** Nearest first; empty when nothing is near; null, as in the SDK, when the search failed. */
	public List<PoiInfo> getPoiList() {
		return poiList;
	}

	public AddressComponent getAddressDetail() {
		return address;
	}
}
