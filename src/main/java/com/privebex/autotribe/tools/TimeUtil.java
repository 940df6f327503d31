/*
 * Formats a Unix timestamp in seconds, given as text, as month, day and hour:minute.
 */
package com.privebex.autotribe.tools;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class TimeUtil {
	public static String TimeStamp2Time(String lateTime) {
		String time = "";
		if (lateTime != null && !lateTime.isEmpty()) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
			// Seconds times 1000 gives the milliseconds Date expects; text that is not a number
			// throws. Null or empty input returns "".
			long lt = Long.valueOf(lateTime);
			Date date = new Date(lt * 1000);
			time = sdf.format(date);
		}
		return time;
	}
}
