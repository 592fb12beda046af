/*
 * Serializable token paired with its timestamp; toString prints the timestamp as epoch
 * milliseconds.
 */
package io.cloud.treatme.bean;

import java.io.Serializable;
import java.util.Date;

public class TokenBean implements Serializable {

	public static final long serialVersionUID = 1L;
	public Date timestamp;
	public String token;

	@Override
	public String toString() {
		// Calls timestamp.getTime(), so a null timestamp throws NullPointerException.
		return "TokenBean{" + "timestamp=" + timestamp.getTime() + ", token='"
				+ token + '\'' + '}';
	}
}
