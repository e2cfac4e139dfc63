/*
 * Shows an adapter's rows in a horizontal strip. Layout builds one child per adapter row, left to
 * right, and records how far the strip can scroll. A GestureDetector turns drags into scrollTo,
 * flings into an OverScroller animation that computeScroll steps, and taps into item clicks. Every
 * scroll passes through the overridden scrollTo, which clamps it between 0 and mMaxScrollX.
 * Adapter changes set mDataChanged, and the next layout then rebuilds every child.
 */
package com.valterel.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A list that lays its adapter's rows out side by side and scrolls them horizontally. A tap on a
 * row goes to the OnItemClickListener with this view as the parent.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Set by setAdapter and by the observer. While true, the next onLayout discards all children
     * and builds them again from the adapter.
     */
    private boolean mDataChanged;
    /**
     * The largest allowed scroll offset, worked out in onLayout. It stays 0 until the first
     * layout, so scrolling before then has no effect.
     */
    private int mMaxScrollX;
    private OverScroller mScroller;
    private GestureDetector mGesture;

    /**
     * An invalidated data set is handled like a changed one, as a full rebuild on the next layout.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling. Returning true is needed for the detector
                // to go on reporting scrolls, flings and taps for this gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A sideways drag keeps an enclosing vertical scroller from taking the gesture.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is the finger's movement since the last event, positive when moving
                // left, so adding it moves the content with the finger.
                scrollTo(getScrollX() + (int) distanceX, 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a finger flung to the right should lower the
                // scroll offset. The fling is bounded to 0 through mMaxScrollX horizontally and
                // pinned at 0 vertically.
                mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
                // Starts the animation frames. Each frame calls computeScroll.
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Turns the tap's x into content coordinates by adding the scroll offset. Child i
                // matches adapter position i because onLayout adds the rows in adapter order.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                // A tap past the last row or in the padding is not claimed.
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer is moved off the old adapter, so its changes no longer trigger a rebuild.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataObserver);
        mDataChanged = true;
        // A new adapter starts scrolled to the left edge.
        scrollTo(0, 0);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // There is no selection model.
        return null;
    }

    /**
     * Scrolls so that the row at position starts at the left edge, as far as the content allows.
     */
    @Override
    public void setSelection(int position) {
        // position must name a child already laid out. Before the first layout, or past the last
        // row, getChildAt returns null.
        scrollTo(getChildAt(position).getLeft() - getPaddingLeft(), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact height (fixed or match_parent under an exact parent), that height is used
        // unchanged.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Without a fixed height the view is as tall as its first row, or only its padding when empty.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = getPaddingTop() + getPaddingBottom();
            if (mAdapter != null && mAdapter.getCount() > 0) {
                View first = mAdapter.getView(0, null, this);
                // The first row is measured at its natural height and taken as the height for
                // every row.
                measureRow(first, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height += first.getMeasuredHeight();
            }
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    private void measureRow(View row, int heightSpec) {
        ViewGroup.LayoutParams params = row.getLayoutParams();
        // Only a positive width in the row's layout params is enforced. match_parent and
        // wrap_content are negative constants, so such rows take their natural width.
        int widthSpec = params != null && params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        row.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged) {
            // Rows are built fresh with a null convertView and no recycling, so every row exists
            // as a child at once.
            removeAllViewsInLayout();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View row = mAdapter.getView(i, null, this);
                ViewGroup.LayoutParams params = row.getLayoutParams();
                // The last argument stops each add from requesting another layout while this one
                // is running.
                addViewInLayout(row, -1, params != null ? params : generateDefaultLayoutParams(), true);
            }
            mDataChanged = false;
        }
        // Rows may be as tall as the space inside the vertical padding, but no taller.
        int heightSpec = MeasureSpec.makeMeasureSpec(getHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureRow(child, heightSpec);
            // Rows sit side by side from the left padding. For example, padding 10 and widths 100
            // and 150 place lefts at 10 and 110 and leave x at 260.
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // The scroll range is the content width plus the right padding, minus the view width.
        // Continuing the example, a view 200 wide with right padding 10 gives 260 + 10 - 200 = 70.
        // Content narrower than the view gives 0.
        mMaxScrollX = Math.max(0, x + getPaddingRight() - getWidth());
        // Re-clamps the current offset, so after the content shrinks the view does not stay
        // scrolled past its end.
        scrollTo(getScrollX(), 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Vertical scrolling is always dropped, and x is held in the range 0 to mMaxScrollX.
        super.scrollTo(Math.max(0, Math.min(x, mMaxScrollX)), 0);
    }

    @Override
    public void computeScroll() {
        // Called during drawing. Each frame applies the fling's current position and asks for
        // another frame until the scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children do, even ones a child consumes. The
        // event counts as handled if either consumed it.
        boolean handled = mGesture.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) || handled;
    }
}
