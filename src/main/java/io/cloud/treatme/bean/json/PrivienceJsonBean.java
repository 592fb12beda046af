/*
 * Holds RECORDS, a list of Privience entries, each with an id and a name.
 */
package io.cloud.treatme.bean.json;

import java.util.ArrayList;

public class PrivienceJsonBean {

	public ArrayList<Privience> RECORDS;

	public class Privience {
		public int id;
		public String name;
	}

}
