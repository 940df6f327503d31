/*
 * Holds one post's listing fields as strings, each starting empty rather than null.
 */
package com.privebex.autotribe.utils;

public class PostInfo {
	public String post_id       = "";
	public String post_owner    = "";
	public String comment_count = "";
	public String post_time     = "";
	public String post_title    = "";
}
