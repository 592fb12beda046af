/*
 * Holds city records under RECORDS, each with ids, a name, an index and coordinates, and gives
 * both levels a toString.
 */
package io.cloud.treatme.bean.json;

import java.util.ArrayList;

public class CityJsonBean {

	public ArrayList<CityData> RECORDS;

	@Override
	public String toString() {
		// RECORDS must be set before this call; if it is null, calling toString on it throws
		// NullPointerException.
		return "CityBean [RECORDS=" + RECORDS.toString() + "]";
	}

	public class CityData {
		public int id;
		public int province_id;
		public String name;
		public int city_index;
		public Double latitude;
		public Double longitude;

		@Override
		public String toString() {
			// Prints only id, province_id, name and city_index, and leaves out latitude and
			// longitude.
			return "CityData [id=" + id + ", province_id=" + province_id + ", name=" + name + ", city_index="
					+ city_index + "]";
		}

	}

}
