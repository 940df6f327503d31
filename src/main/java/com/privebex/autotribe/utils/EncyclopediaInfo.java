/*
 * Holds an encyclopedia entry's title and type, both starting as empty strings.
 */
package com.privebex.autotribe.utils;

public class EncyclopediaInfo {
	public String title = "";
	public String type  = "";
}
