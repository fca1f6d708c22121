/*
 * Draws a vertical index of labels in equal-height slots and turns a finger's vertical position
 * into one of those labels. Touch handling updates the highlighted slot and calls the listener,
 * and onDraw repaints from that shared state.
 */
package com.brametix.mbank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brametix.mbank.utils.DensityUtil;

/**
 * 城市列表右侧的字母索引栏，手指所在的索引项通过监听回调
 */
public class LetterListView extends View {

	/**
	 * The array order is the on-screen order from top to bottom. Both drawing and touch map a slot
	 * number straight to this index, so adding or moving an entry changes both.
	 */
	private static final String[] LETTERS = { "热门", "全部", "A", "B", "C", "D",
			"E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means that no slot is highlighted.
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	public LetterListView(Context context) {
		super(context);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Float division lets the slots fill the whole height: at a height of 560 each of the 28
		// slots is 20 px.
		float singleHeight = (float) getHeight() / LETTERS.length;
		paint.setAntiAlias(true);
		// Recomputed on each draw from 10 dp, so the text size follows the screen density.
		float textSize = DensityUtil.dp2px(getContext(), 10);
		paint.setTextSize(textSize);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
			// Centres each label horizontally by its measured width.
			float x = (width - paint.measureText(LETTERS[i])) / 2;
			// The baseline sits at the slot top plus half of the slot height plus the text size.
			// With 20 px slots and 26 px text, slot 2 gets 40 + 23 = 63.
			float y = singleHeight * i + (singleHeight + textSize) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This uses the same mapping as drawing: at a height of 560, y = 100 gives 100 / 560 * 28
		// = 5, the "D" slot. The cast truncates toward zero, so y slightly above the top still
		// gives 0.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The listener fires only when the slot changes, so moving within one slot does not
			// repeat it, and positions past the bottom during a drag are ignored.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting or cancelling clears the highlight without calling the listener.
			choose = -1;
			invalidate();
			break;
		default:
			break;
		}
		// Returning true for every event keeps the later moves of the gesture coming to this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * Receives the label text of the newly touched slot, not its index.
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
