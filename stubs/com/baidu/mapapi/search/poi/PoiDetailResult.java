// Stand-in for the Baidu search SDK's PoiDetailResult: name, address and phone of one place.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiData;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
	private final PoiData poi;

	PoiDetailResult(PoiData poi) {
		this.poi = poi;
		if (poi == null) {
			error = ERRORNO.RESULT_NOT_FOUND;
		}
	}

	public String getName() {
		return poi == null ? null : poi.name;
	}

	public String getAddress() {
		return poi == null ? null : poi.address;
	}

	/** "" when the place has no phone number. */
	public String getTelephone() {
		return poi == null ? null : poi.phone;
	}
}
