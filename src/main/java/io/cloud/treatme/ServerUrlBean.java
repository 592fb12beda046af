/*
 * Holds per-platform app version strings and download addresses; ServerUrlJsonBean carries it in
 * its params under serviceURL.
 */
package io.cloud.treatme;

public class ServerUrlBean {

	public String androidVersion;
	public String androidUrl;
	public String iosVersion;
	public String iosUrl;
}
