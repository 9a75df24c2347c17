// Not in the Baidu SDK: the places the stand-in search service knows (hospitals and pharmacies in
// four cities of the app's city list), with the distance arithmetic its searches use.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiData {
	// uid, category, name, address, phone, city, latitude, longitude
	private static final String[][] ROWS = {
		{ "hz01", "医院", "杭州市江城医院", "杭州市江干区新塘路12号", "0571-55501001", "杭州市", "30.2610", "120.2210" },
		{ "hz02", "医院", "杭州市中医院分院", "杭州市下城区体育场路58号", "0571-55501002", "杭州市", "30.2700", "120.2100" },
		{ "hz03", "医院", "杭州骨科医院", "杭州市江干区天城路88号", "", "杭州市", "30.2900", "120.2400" },
		{ "hz04", "医院", "杭州城东医院", "杭州市江干区丁桥路9号", "0571-55501004", "杭州市", "30.3200", "120.2900" },
		{ "hz05", "药店", "民生大药房(庆春店)", "杭州市江干区庆春东路20号", "0571-55502001", "杭州市", "30.2580", "120.2230" },
		{ "hz06", "药店", "百草堂药店", "杭州市下城区凤起东路6号", "", "杭州市", "30.2650", "120.2050" },
		{ "sh01", "医院", "上海市北医院", "上海市虹口区四川北路1200号", "021-55503001", "上海市", "31.2500", "121.4900" },
		{ "sh02", "医院", "上海东方医院", "上海市虹口区东大名路30号", "021-55503002", "上海市", "31.2400", "121.5050" },
		{ "sh03", "医院", "上海仁和医院", "上海市闸北区天目中路77号", "", "上海市", "31.2650", "121.4700" },
		{ "sh04", "药店", "益丰大药房(四川北路店)", "上海市虹口区四川北路1300号", "021-55504001", "上海市", "31.2480", "121.4860" },
		{ "sh05", "药店", "华氏大药房", "上海市虹口区海宁路15号", "021-55504002", "上海市", "31.2550", "121.4950" },
		{ "bj01", "医院", "北京市西城医院", "北京市西城区西安门大街5号", "010-55505001", "北京市", "39.9310", "116.3960" },
		{ "bj02", "医院", "北京什刹海医院", "北京市西城区地安门西大街40号", "010-55505002", "北京市", "39.9400", "116.3850" },
		{ "bj03", "医院", "北京东城中医医院", "北京市东城区王府井大街100号", "", "北京市", "39.9250", "116.4100" },
		{ "bj04", "药店", "同济堂药店", "北京市西城区西安门大街21号", "010-55506001", "北京市", "39.9300", "116.3980" },
		{ "bj05", "药店", "金象大药房", "北京市西城区西单北大街3号", "", "北京市", "39.9220", "116.3880" },
		{ "nb01", "医院", "宁波市江北医院", "宁波市江北区人民路66号", "0574-55507001", "宁波市", "29.8870", "121.5800" },
		{ "nb02", "医院", "宁波海曙医院", "宁波市海曙区中山西路18号", "0574-55507002", "宁波市", "29.8750", "121.5600" },
		{ "nb03", "药店", "宁波天一药店", "宁波市海曙区药行街7号", "", "宁波市", "29.8860", "121.5770" },
	};

	public final String uid, category, name, address, phone, city;
	public final LatLng location;

	private PoiData(String[] r) {
		uid = r[0];
		category = r[1];
		name = r[2];
		address = r[3];
		phone = r[4];
		city = r[5];
		location = new LatLng(Double.parseDouble(r[6]), Double.parseDouble(r[7]));
	}

	/**
	 * Searches here see only the fixed rows above, rebuilt as new objects on each call, where the
	 * SDK's searches ask Baidu's online service.
	 */
	public static List<PoiData> all() {
		List<PoiData> list = new ArrayList<PoiData>();
		for (String[] r : ROWS) {
			list.add(new PoiData(r));
		}
		return list;
	}

	public static PoiData byUid(String uid) {
		for (PoiData p : all()) {
			if (p.uid.equals(uid)) {
				return p;
			}
		}
		return null;
	}

	/** The places within radius metres of the point, nearest first. */
	public static List<PoiData> near(final LatLng point, double radius) {
		List<PoiData> list = new ArrayList<PoiData>();
		for (PoiData p : all()) {
			if (distance(point, p.location) <= radius) {
				list.add(p);
			}
		}
		Collections.sort(list, new Comparator<PoiData>() {
			@Override
			public int compare(PoiData a, PoiData b) {
				return Double.compare(distance(point, a.location), distance(point, b.location));
			}
		});
		return list;
	}

	public boolean matches(String keyword) {
		return keyword == null || name.contains(keyword) || address.contains(keyword)
				|| category.contains(keyword);
	}

	/** "杭州" and "杭州市" name the same city. */
	public boolean inCity(String c) {
		// Trims only the argument and drops one trailing 市 from each side, so "杭州 " and "杭州市" both
		// match a row whose city is 杭州市.
		return c != null && strip(city).equals(strip(c.trim()));
	}

	private static String strip(String c) {
		return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
	}

	public PoiInfo toPoiInfo() {
		PoiInfo info = new PoiInfo();
		info.uid = uid;
		info.name = name;
		info.address = address;
		info.location = location;
		return info;
	}

	/** Great-circle distance in metres. */
	public static double distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
