// Stand-in for the Baidu radar SDK's RadarSearchManager: users upload their position and ask for
// the others near a point; the service's store is kept in this process. Answers come on the main
// looper.
package com.baidu.mapapi.radar;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RadarSearchManager {
	private static final int PAGE_CAPACITY = 50;
	/** The id the SDK uses for a device whose user set none. */
	private static final String DEVICE_ID = "device";
	private static final Map<String, RadarNearbyInfo> uploaded = new LinkedHashMap<String, RadarNearbyInfo>();
	private static RadarSearchManager instance;

	private final List<RadarSearchListener> listeners = new ArrayList<RadarSearchListener>();
	private String userID;

	public static synchronized RadarSearchManager getInstance() {
		if (instance == null) {
			instance = new RadarSearchManager();
		}
		return instance;
	}

	public void addNearbyInfoListener(RadarSearchListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeNearbyInfoListener(RadarSearchListener listener) {
		listeners.remove(listener);
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	private String id() {
		return userID != null ? userID : DEVICE_ID;
	}

	/**
	 * Never fails here: with no server, uploads and clears answer only no error or no result,
	 * where the SDK's service can also report network errors.
	 */
	public boolean uploadInfoRequest(RadarUploadInfo info) {
		RadarNearbyInfo n = new RadarNearbyInfo();
		n.userID = id();
		n.pt = info.pt;
		n.comments = info.comments;
		synchronized (uploaded) {
			uploaded.put(n.userID, n);
		}
		answer(2, null, RadarSearchError.RADAR_NO_ERROR);
		return true;
	}

	public boolean clearUserInfo() {
		RadarNearbyInfo old;
		synchronized (uploaded) {
			old = uploaded.remove(id());
		}
		answer(3, null, old != null ? RadarSearchError.RADAR_NO_ERROR
				: RadarSearchError.RADAR_NO_RESULT);
		return true;
	}

	/** The others' positions within the radius of the centre, nearest first, a page of 50. */
	public boolean nearbyInfoRequest(RadarNearbySearchOption option) {
		final List<RadarNearbyInfo> found = new ArrayList<RadarNearbyInfo>();
		if (option.centerPt != null) {
			synchronized (uploaded) {
				for (RadarNearbyInfo u : uploaded.values()) {
					double d = PoiData.distance(option.centerPt, u.pt);
					if (!u.userID.equals(id()) && (option.radius <= 0 || d <= option.radius)) {
						RadarNearbyInfo n = new RadarNearbyInfo();
						n.userID = u.userID;
						n.pt = u.pt;
						n.comments = u.comments;
						n.distance = (int) Math.round(d);
						found.add(n);
					}
				}
			}
		}
		Collections.sort(found, new Comparator<RadarNearbyInfo>() {
			@Override
			public int compare(RadarNearbyInfo a, RadarNearbyInfo b) {
				return a.distance - b.distance;
			}
		});
		int from = Math.min(found.size(), option.pageNum * PAGE_CAPACITY);
		RadarNearbyResult result = new RadarNearbyResult();
		result.infoList = new ArrayList<RadarNearbyInfo>(found.subList(from,
				Math.min(found.size(), from + PAGE_CAPACITY)));
		answer(1, result, result.infoList.isEmpty() ? RadarSearchError.RADAR_NO_RESULT
				: RadarSearchError.RADAR_NO_ERROR);
		return true;
	}

	public void destroy() {
		listeners.clear();
		synchronized (RadarSearchManager.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	/** kind 1: nearby list, 2: upload, 3: clear. */
	private void answer(final int kind, final RadarNearbyResult result,
			final RadarSearchError error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (RadarSearchListener l : new ArrayList<RadarSearchListener>(listeners)) {
					if (kind == 1) {
						l.onGetNearbyInfoList(error == RadarSearchError.RADAR_NO_ERROR ? result
								: null, error);
					} else if (kind == 2) {
						l.onGetUploadState(error);
					} else {
						l.onGetClearInfoState(error);
					}
				}
			}
		});
	}
}
