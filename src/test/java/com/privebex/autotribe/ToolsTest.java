/*
 * Checks Tools.isJson: a JSON object counts even with the trailing newline the server's replies
 * end with, while plain words, empty text, null, an array and a cut-off object do not.
 */
package com.privebex.autotribe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privebex.autotribe.tools.Tools;

import org.junit.Test;

public class ToolsTest {
	@Test
	public void onlyAJsonObjectCountsAsJson() {
		assertTrue(Tools.isJson("{\"result\":\"login ok\"}\n"));
		assertFalse(Tools.isJson("notok"));
		assertFalse(Tools.isJson(""));
		assertFalse(Tools.isJson(null));
		assertFalse(Tools.isJson("[1,2]"));
		assertFalse(Tools.isJson("{\"result\":"));
	}
}
