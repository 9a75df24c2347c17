// Stand-in for the Baidu map SDK's MapView: a plain view group, no map tiles are drawn. Child 0 is
// the map area holding the markers, child 1 the logo, then the zoom controls and the scale.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
	final MapArea mapArea;
	private final BaiduMap map;
	private final ZoomControls zoomControls;
	private final TextView scale;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
		mapArea = new MapArea(context, map);
		addView(mapArea, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView logo = new TextView(context);
		logo.setText("Baidu地图");
		addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.LEFT));
		zoomControls = new ZoomControls(context);
		zoomControls.setOnZoomInClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom + 1));
			}
		});
		zoomControls.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom - 1));
			}
		});
		addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		scale = new TextView(context);
		addView(scale, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		statusChanged();
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControls.setVisibility(show ? VISIBLE : GONE);
	}

	public void showScaleControl(boolean show) {
		scale.setVisibility(show ? VISIBLE : GONE);
	}

	/** Nothing is rendered, so there is nothing to pause or resume. */
	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Only removes the marker views; there is no native map to free, as the SDK's onDestroy does.
	 */
	public void onDestroy() {
		map.clear();
	}

	void statusChanged() {
		MapStatus s = map.getMapStatus();
		// metres shown by 100 pixels of 256-pixel tiles
		double m = 100 * 156543.03 * Math.cos(Math.toRadians(s.target.latitude))
				/ Math.pow(2, s.zoom);
		scale.setText(m >= 1000 ? Math.round(m / 1000) + "公里" : Math.round(m) + "米");
		mapArea.requestLayout();
	}

	/** The map area: lays each marker view out with its foot on the marker's point. */
	static class MapArea extends ViewGroup {
		private final BaiduMap map;

		MapArea(Context context, BaiduMap map) {
			super(context);
			this.map = map;
		}

		@Override
		protected void onMeasure(int widthSpec, int heightSpec) {
			int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).measure(free, free);
			}
			setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			MapStatus s = map.getMapStatus();
			double[] c = project(s.target, s.zoom);
			for (int i = 0; i < getChildCount(); i++) {
				View v = getChildAt(i);
				Marker m = (Marker) v.getTag();
				if (m == null || m.getPosition() == null) {
					continue;
				}
				double[] p = project(m.getPosition(), s.zoom);
				int x = (int) Math.round((r - l) / 2.0 + p[0] - c[0]) - v.getMeasuredWidth() / 2;
				int y = (int) Math.round((b - t) / 2.0 + p[1] - c[1]) - v.getMeasuredHeight();
				v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
			}
		}

		/** Web Mercator pixels of a point at a zoom level, 256-pixel tiles. */
		private static double[] project(LatLng p, float zoom) {
			double size = 256 * Math.pow(2, zoom);
			double sin = Math.sin(Math.toRadians(p.latitude));
			return new double[] { (p.longitude + 180) / 360 * size,
					(0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size };
		}
	}
}
