/*
 * Draws the letters A to Z in equal bands down the view and reports the letter under the finger. A
 * touch maps its y to a band. A change of band highlights the letter and calls the listener, and
 * lifting or cancelling clears the highlight without a call.
 */
package com.privebex.autotribe.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privebex.autotribe.R;

/**
 * 列表旁边的 A–Z 字母条。手指按下或滑动时，手指下的字母一变就回调
 * onTouchingLetterChanged。没有品牌的字母也照样列出。
 */
public class View_LetterListView extends View {
	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	private OnTouchingLetterChangedListener listener;
	// 当前手指下的字母，没有按着时为 -1
	private int chosen = -1;
	private Paint paint = new Paint();

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	public View_LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = (float) getHeight() / LETTERS.length;
		paint.setTextSize(Math.min(height, getWidth()) * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == chosen ? getResources().getColor(R.color.gold) : 0xFF1F5A96);
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			canvas.drawText(LETTERS[i], x, height * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// y over the height, times 26, truncated: on a 520 px view, y 130 gives 6.5, so index 6,
		// "G".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			chosen = -1;
		} else if (index != chosen && index >= 0 && index < LETTERS.length) {
			chosen = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
		invalidate();
		// Consuming every event keeps the following moves and the release coming to this view.
		return true;
	}
}
