/*
 * Holds one post together with a comment on it, as public string fields that all start empty
 * rather than null.
 */
package com.privebex.autotribe.utils;

public class CommentedPostInfo {
	public String post_id         = "";
	public String post_title      = "";
	public String post_time       = "";
	public String post_owner      = "";
	public String comment_count   = "";
	public String comment_time    = "";
	public String comment_id      = "";
	public String comment_content = "";
}
