/*
 * Draws a three-by-three pad of point views and turns a drag across them into a digit string such
 * as "1235". onTouchEvent selects each point the finger enters and records the order. onDraw joins
 * the chosen points and adds a trailing line to the finger. On release, onGestureFinished either
 * reports the string for checking or, in setting mode, runs a two-entry confirm flow that counts
 * mismatches. Lifting the finger leaves the points lit until the next touch or a call to
 * resetView.
 */
package com.brametix.mbank.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brametix.mbank.gesturelock.listener.GestureEventListener;
import com.brametix.mbank.gesturelock.listener.GesturePasswordSettingListener;
import com.brametix.mbank.gesturelock.listener.GestureUnmatchedExceedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 3×3 手势密码盘：手指拖过的点按顺序连成手势，手势为各点编号（1-9）组成的字符串
 */
public class GestureLockViewGroup extends ViewGroup {

    private static final int COLOR_NORMAL = Color.parseColor("#BBBBBB");
    private static final int COLOR_SELECTED = Color.parseColor("#C7000B");

    /**
     * Selected points in the order they were entered; this list drives both the lines in onDraw
     * and the digits of the gesture string.
     */
    private final List<GestureLockView> chosen = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The latest touch position; it ends the line from the last point while touching is true.
     */
    private float touchX, touchY;
    private boolean touching;

    private boolean inPasswordSettingMode = false;
    /**
     * The first gesture kept in setting mode; null means the next gesture counts as a first entry.
     */
    private String firstPassword;
    /**
     * The limit and the count are set together by setGestureUnmatchedExceedListener. The count is
     * checked after incrementing, so it starts at 1 and never equals the default limit of 0.
     */
    private int maxUnmatched;
    private int unmatchedCount;
    private GestureEventListener gestureEventListener;
    private GesturePasswordSettingListener settingListener;
    private GestureUnmatchedExceedListener unmatchedExceedListener;

    public GestureLockViewGroup(Context context) {
        this(context, null);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; turning it on lets the connecting lines be drawn.
        setWillNotDraw(false);
        linePaint.setColor(COLOR_SELECTED);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(8);
        // Children are added as numbers 1 to 9, so child index i holds number i + 1 in row-major
        // order: 1-3 form the top row and 7-9 the bottom.
        for (int i = 1; i <= 9; i++) {
            addView(new GestureLockView(context, i));
        }
    }

    public void setInPasswordSettingMode(boolean inPasswordSettingMode) {
        this.inPasswordSettingMode = inPasswordSettingMode;
    }

    public void setGestureEventListener(GestureEventListener listener) {
        this.gestureEventListener = listener;
    }

    public void setGesturePasswordSettingListener(GesturePasswordSettingListener listener) {
        this.settingListener = listener;
    }

    /**
     * This also resets the mismatch count, so setting a new limit starts counting from zero.
     */
    public void setGestureUnmatchedExceedListener(int max, GestureUnmatchedExceedListener listener) {
        this.maxUnmatched = max;
        this.unmatchedCount = 0;
        this.unmatchedExceedListener = listener;
    }

    /** 清除已绘制的点和线 */
    public void resetView() {
        for (GestureLockView v : chosen) {
            v.setSelected(false);
        }
        chosen.clear();
        touching = false;
        invalidate();
    }

    /** 忘记设置模式下第一次绘制的手势 */
    public void removePassword() {
        // Returns setting mode to the first-entry step; the mismatch count is not reset here.
        firstPassword = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // With no height limit the pad is as tall as it is wide. It is sized to the smaller side,
        // and each point to a sixth of that side, so 600 px gives 100 px points.
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? w : MeasureSpec.getSize(heightMeasureSpec);
        int side = Math.min(w, h);
        int point = MeasureSpec.makeMeasureSpec(side / 6, MeasureSpec.EXACTLY);
        measureChildren(point, point);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each point is centred in a cell one third of the width. At 600 px the cells are 200 px,
        // so child 4 (number 5) spans 250 to 350 on both axes.
        int cell = (r - l) / 3;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = (i % 3) * cell + (cell - child.getMeasuredWidth()) / 2;
            int top = (i / 3) * cell + (cell - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Lines join consecutive chosen points, so a single point gets no line from this loop.
        for (int i = 1; i < chosen.size(); i++) {
            GestureLockView a = chosen.get(i - 1), b = chosen.get(i);
            canvas.drawLine(a.centerX(), a.centerY(), b.centerX(), b.centerY(), linePaint);
        }
        // While the finger is down, one more line runs from the last point to the finger.
        if (touching && !chosen.isEmpty()) {
            GestureLockView last = chosen.get(chosen.size() - 1);
            canvas.drawLine(last.centerX(), last.centerY(), touchX, touchY, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            // A new touch clears any previous gesture and then falls through, so the point under
            // the finger is picked up at once.
            case MotionEvent.ACTION_DOWN:
                resetView();
                touching = true;
                // fall through
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < getChildCount(); i++) {
                    GestureLockView v = (GestureLockView) getChildAt(i);
                    // A point is entered only while the touch is inside its bounds, and selected
                    // points are skipped. Each digit therefore appears at most once, and a point
                    // jumped over between two samples is not selected.
                    if (!v.isSelected() && touchX >= v.getLeft() && touchX <= v.getRight()
                            && touchY >= v.getTop() && touchY <= v.getBottom()) {
                        v.setSelected(true);
                        chosen.add(v);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                // Nothing is reported when no point was entered.
                if (!chosen.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (GestureLockView v : chosen) {
                        // Appends the point numbers in order, so a drag across the top row and
                        // then the centre gives "1235".
                        sb.append(v.number);
                    }
                    onGestureFinished(sb.toString());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetView();
                break;
        }
        // Redraws after every event so the trailing line follows the finger; returning true keeps
        // the later events of the touch coming to this view.
        invalidate();
        return true;
    }

    private void onGestureFinished(String gesture) {
        // In check mode every finished gesture goes to the listener, which decides whether it is
        // correct.
        if (!inPasswordSettingMode) {
            if (gestureEventListener != null) {
                gestureEventListener.onGestureEvent(gesture);
            }
        } else if (settingListener != null) {
            if (firstPassword == null) {
                // The listener sees only the number of points. A false return leaves firstPassword
                // null, so the next gesture is again treated as a first entry.
                if (settingListener.onFirstInputComplete(gesture.length())) {
                    firstPassword = gesture;
                }
            } else if (firstPassword.equals(gesture)) {
                // A match resets the mismatch count but keeps firstPassword, so later gestures are
                // compared with it again.
                unmatchedCount = 0;
                settingListener.onSuccess(gesture);
            } else {
                settingListener.onFail();
                // Fires only when the count reaches the limit exactly. With a limit of 3, the
                // third mismatch fires it and further mismatches do not, unless a match or a new
                // limit resets the count.
                if (++unmatchedCount == maxUnmatched && unmatchedExceedListener != null) {
                    unmatchedExceedListener.onUnmatchedExceedBoundary();
                }
            }
        }
    }

    /** 一个点：未选中灰色，选中红色 */
    private static class GestureLockView extends View {
        /**
         * The digit, from 1 to 9, that this point adds to the gesture string.
         */
        private final int number;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GestureLockView(Context context, int number) {
            super(context);
            this.number = number;
        }

        /**
         * The centre in the parent's coordinates, the same space as the touch position, so lines
         * can join points and the finger.
         */
        float centerX() {
            return (getLeft() + getRight()) / 2f;
        }

        float centerY() {
            return (getTop() + getBottom()) / 2f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setColor(isSelected() ? COLOR_SELECTED : COLOR_NORMAL);
            // Fills the largest circle the view allows, coloured by its selected state.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        }
    }
}
