/*
 * Holds the listing and article font sizes and the update interval in milliseconds, one hour by
 * default, and hands them to tww.feedDB for storage.
 */
package com.quasatra.thewoodwhisperer;

public class Settings {
	public int fontSizeListings = 7;
	public int fontSizeArticles = 7;
	public long updateFreq = 3600000;
	
	public void writeSettings() {
		tww.feedDB.writeSettings(fontSizeListings, fontSizeArticles, updateFreq);
	}
	
	public void readSettings() {
		tww.feedDB.readSettings();
	}
}
