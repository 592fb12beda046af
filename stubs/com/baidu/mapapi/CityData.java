/*
 * Helper of the Baidu stand-ins, not a class of the real SDK: finds the nearest or a named city in
 * the app's assets t_city.json (+ t_province.json for the province name) for the LocationClient and
 * GeoCoder stand-ins. Without t_city.json nothing is found; without t_province.json the province
 * stays null.
 */
package com.baidu.mapapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityData {

	public final String name;
	public final String province;
	public final double latitude;
	public final double longitude;

	private CityData(String name, String province, double latitude, double longitude) {
		this.name = name;
		this.province = province;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** The city nearest to the point, or null without data; a null context means SDKInitializer's. */
	public static CityData nearest(Context context, double lat, double lng) {
		CityData best = null;
		double bestDist = Double.MAX_VALUE;
		double cos = Math.cos(Math.toRadians(lat));
		for (CityData c : load(context)) {
			double dy = c.latitude - lat;
			double dx = (c.longitude - lng) * cos;
			double dist = dx * dx + dy * dy;
			if (dist < bestDist) {
				bestDist = dist;
				best = c;
			}
		}
		return best;
	}

	/** The city with this name (either name may lack a suffix such as 市), or null. */
	public static CityData named(Context context, String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		CityData prefix = null;
		for (CityData c : load(context)) {
			if (c.name == null) {
				continue;
			}
			if (c.name.equals(name)) {
				return c;
			}
			if (prefix == null && (c.name.startsWith(name) || name.startsWith(c.name))) {
				prefix = c;
			}
		}
		return prefix;
	}

	private static List<CityData> load(Context context) {
		List<CityData> list = new ArrayList<CityData>();
		if (context == null) {
			context = SDKInitializer.appContext;
		}
		if (context == null) {
			return list;
		}
		JSONArray cities = records(context, "t_city.json");
		if (cities == null) {
			return list;
		}
		Map<String, String> provinces = new HashMap<String, String>();
		JSONArray provinceRecords = records(context, "t_province.json");
		if (provinceRecords != null) {
			for (int i = 0; i < provinceRecords.size(); i++) {
				JSONObject p = provinceRecords.getJSONObject(i);
				provinces.put(p.getString("id"), p.getString("name"));
			}
		}
		for (int i = 0; i < cities.size(); i++) {
			JSONObject c = cities.getJSONObject(i);
			Double lat = c.getDouble("latitude");
			Double lng = c.getDouble("longitude");
			if (lat == null || lng == null) {
				continue;
			}
			list.add(new CityData(c.getString("name"), provinces.get(c.getString("province_id")), lat, lng));
		}
		return list;
	}

	private static JSONArray records(Context context, String file) {
		try (InputStream in = context.getAssets().open(file)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int len;
			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
			}
			JSONObject obj = JSON.parseObject(out.toString("UTF-8"));
			return obj == null ? null : obj.getJSONArray("RECORDS");
		} catch (IOException e) {
			return null;
		}
	}
}
