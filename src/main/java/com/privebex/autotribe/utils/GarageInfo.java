/*
 * Holds sort, name, logo and url strings for one entry, each starting empty.
 */
package com.privebex.autotribe.utils;

public class GarageInfo {
	public String sort = "";
	public String name = "";
	public String logo = "";
	public String url  = "";
}
