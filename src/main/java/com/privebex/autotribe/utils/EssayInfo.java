/*
 * Holds an essay's id, title and URL as strings that start empty.
 */
package com.privebex.autotribe.utils;

public class EssayInfo {
	public String essay_id    = "";
	public String essay_title = "";
	public String essay_url   = "";
}
