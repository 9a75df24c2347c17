// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status, the user's location and the
// markers; a marker is a plain clickable view in the MapView's map area.
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView mapView;
	// the SDK opens on Beijing at zoom 12
	private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12f);
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerListener;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/**
	 * Only stored: nothing draws the location dot, which the SDK shows when the location layer is
	 * enabled.
	 */
	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	/**
	 * Calls start, change and finish at once inside this call, start with the old status; the SDK
	 * calls them as the map moves.
	 */
	public void setMapStatus(MapStatusUpdate update) {
		MapStatus old = status;
		status = update.applyTo(old);
		mapView.statusChanged();
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(old);
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
	}

	/** No animation here: the map moves at once, as with setMapStatus. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public Marker addOverlay(MarkerOptions options) {
		final Marker marker = new Marker(options);
		ImageView view = new ImageView(mapView.getContext());
		if (options.icon != null) {
			view.setImageResource(options.icon.resId);
		}
		view.setTag(marker);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerListener != null) {
					markerListener.onMarkerClick(marker);
				}
			}
		});
		marker.view = view;
		markers.add(marker);
		mapView.mapArea.addView(view);
		return marker;
	}

	public void clear() {
		for (Marker m : markers) {
			mapView.mapArea.removeView(m.view);
		}
		markers.clear();
	}
}
