/*
 * Reuses EssayActivity's WebView screen with the garage layout, its own view ids and the
 * "garage_url" extra.
 */
package com.privebex.autotribe.activity;

import com.privebex.autotribe.R;

/**
 * 显示一个品牌的车库页面：在 WebView 里打开 intent 带来的 garage_url，页面加载完之前显示进度。
 */
public class GarageActivity extends EssayActivity {
	public GarageActivity() {
		super(R.layout.activity_garage, R.id.view_garage_load_progress, R.id.webview_garage, R.id.button_garage_back, "garage_url");
	}
}
