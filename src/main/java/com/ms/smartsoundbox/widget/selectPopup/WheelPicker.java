/*
 * Draws a vertical wheel of strings and lets a drag change the selected index. setDataList copies
 * the list in. onDraw paints five rows around mSelected, using indexAt to wrap around on a cyclic
 * wheel or to skip rows past the ends otherwise. onTouchEvent records the touch-down position and
 * selection, turns each later move into a whole number of rows, and redraws. Only the finger-up
 * event reports the final item to the change listener, and every raw event first goes to the
 * optional touch listener.
 */
package com.ms.smartsoundbox.widget.selectPopup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of strings. Dragging moves the selection one item per row height; the
 * selection is reported to the change listener when the finger lifts. A cyclic wheel wraps.
 */
public class WheelPicker extends View {
    /**
     * Rows drawn at once; it also fixes the row height (view height / 5) and the measured height.
     */
    private static final int VISIBLE_ROWS = 5;
    private final List<String> mDataList = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mCyclic = true;
    private int mSelected;
    private float mDownY;
    private int mDownSelected;
    private OnWheelChangeListener mChangeListener;
    private OnWheelTouchListener mTouchListener;

    public interface OnWheelChangeListener {
        void onWheelSelected(String item, int position);
    }

    public interface OnWheelTouchListener {
        void onTouch(MotionEvent event);
    }

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 16 scaled pixels, so the text follows the user's font-size setting.
        mPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setDataList(List<String> dataList) {
        mDataList.clear();
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
        // Keeps the selection a valid index after the list shrinks; an empty list leaves it at 0.
        if (mSelected >= mDataList.size()) {
            mSelected = 0;
        }
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    /**
     * Out-of-range positions, including every position on an empty list, are ignored with no
     * redraw.
     */
    public void setSelected(int position) {
        if (position >= 0 && position < mDataList.size()) {
            mSelected = position;
            invalidate();
        }
    }

    public int getSelect() {
        return mSelected;
    }

    public String getSelectString() {
        return getItem(mSelected);
    }

    public String getItem(int position) {
        return position >= 0 && position < mDataList.size() ? mDataList.get(position) : null;
    }

    public int getItemCount() {
        return mDataList.size();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        mChangeListener = listener;
    }

    public void setOnWheelTouchListener(OnWheelTouchListener listener) {
        mTouchListener = listener;
    }

    private float rowHeight() {
        // Before layout gives a height, falls back to twice the text size, the same row height
        // onMeasure asks for.
        return getHeight() > 0 ? getHeight() / (float) VISIBLE_ROWS : mPaint.getTextSize() * 2;
    }

    /** Index at the given offset from the selection, or -1 past the ends of a non-cyclic wheel. */
    private int indexAt(int offset) {
        int size = mDataList.size();
        int i = mSelected + offset;
        if (mCyclic) {
            // Double modulo keeps negatives in range: with 10 items, selection 0 and offset -2
            // give -2 % 10 = -2, then (-2 + 10) % 10 = 8.
            return ((i % size) + size) % size;
        }
        return i >= 0 && i < size ? i : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred height is five rows of twice the text size; resolveSize lets the parent's spec
        // cap or override it.
        int h = (int) (mPaint.getTextSize() * 2 * VISIBLE_ROWS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Also keeps indexAt from dividing by a zero size.
        if (mDataList.isEmpty()) return;
        float row = rowHeight();
        // Shifts the baseline by half of ascent plus descent so the middle row's text is centred
        // vertically instead of sitting on the centre line.
        float centerY = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2;
        for (int offset = -VISIBLE_ROWS / 2; offset <= VISIBLE_ROWS / 2; offset++) {
            int index = indexAt(offset);
            if (index < 0) continue;
            mPaint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(mDataList.get(index), getWidth() / 2f, centerY + offset * row, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchListener != null) {
            mTouchListener.onTouch(event);
        }
        if (mDataList.isEmpty()) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownSelected = mSelected;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The offset is measured from the down position, not the previous move, so
                // rounding never accumulates. Dragging up moves to later items: with 50-pixel
                // rows, a 130-pixel upward drag rounds 2.6 to 3 steps.
                int steps = Math.round((mDownY - event.getY()) / rowHeight());
                int size = mDataList.size();
                int target = mDownSelected + steps;
                // A non-cyclic wheel clamps to the first or last item instead of wrapping.
                mSelected = mCyclic ? ((target % size) + size) % size : Math.max(0, Math.min(size - 1, target));
                invalidate();
                // MOVE only updates the drawing, so the listener hears once per gesture.
                if (event.getAction() == MotionEvent.ACTION_UP && mChangeListener != null) {
                    mChangeListener.onWheelSelected(mDataList.get(mSelected), mSelected);
                }
                break;
        }
        // Consuming every event, the down included, keeps the later moves and the lift coming to
        // this view.
        return true;
    }
}
