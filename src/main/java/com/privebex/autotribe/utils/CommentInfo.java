/*
 * Holds one comment's fields as public strings, each starting empty rather than null.
 */
package com.privebex.autotribe.utils;

public class CommentInfo {
	
	public String comment_id      = "";
	public String comment_content = "";
	public String comment_time    = "";
	public String user_name       = "";
	public String image_name      = "";
}
