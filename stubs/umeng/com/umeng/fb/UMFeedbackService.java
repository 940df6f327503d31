// Stand-in for the Umeng feedback SDK, which no registry here serves. The real SDK opens its own
// feedback screens; this one only logs that the app asked for them.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {
	public static void openUmengFeedbackSDK(Context context) {
		Log.i("UMFeedbackService(stand-in)", "openUmengFeedbackSDK from " + context.getClass().getSimpleName());
	}
}
