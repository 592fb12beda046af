package io.cloud.treatme.bean;

public class CountryBean {
	// "id": 8,
	// "countryCode": 1,
	// "isoCode": "US",
	// "name": "美国",
	// "fullName": "美国",
	// "englishName": "USA",
	// "firstWord": "M",
	// "region": "1",
	// "languageShort": "en",
	// "useNow": "0"

	public int id;
	/**
	 * Held as a String even though the sample value is numeric; useNow is likewise a string such
	 * as "0".
	 */
	public String countryCode;
	public String isoCode;
	public String name;
	public String fullName;
	public String englishName;
	public String firstWord;
	public String region;
	public String languageShort;
	public String useNow;

}
