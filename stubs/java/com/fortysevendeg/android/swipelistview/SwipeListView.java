// Stand-in for 47deg's android-swipelistview SwipeListView: not served by any registry; a small
// replacement written from this app's calls, without animation.
//
// Row convention: each row's root is a FrameLayout whose first child is the back view (holding
// the row's buttons) and whose second child is the front view, drawn over it. A closed row shows
// the front view and hides the back view (INVISIBLE); an open row shows the back view and hides
// the front view (INVISIBLE). The open state is kept per list position and re-applied to the
// visible rows after each layout, since the adapter recycles rows.
//
// A tap on a row (ListView item click) calls onClickFrontView(position) when the row is closed
// and onClickBackView(position) when it is open. A sideways swipe on a row (down, a move more
// horizontal than vertical and longer than the system touch slop, up) opens a closed row and
// closes an open one. openAnimate / closeAnimate / closeOpenedItems open and close rows from code.
// Opening calls onStartOpen then onOpened; closing calls onStartClose then onClosed; a swipe in
// progress calls onMove with the horizontal distance; a change of the adapter's data calls
// onListChanged.
package com.fortysevendeg.android.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeListView extends ListView {

    /** The action passed to onStartOpen: the front view moves aside to reveal the back view. */
    private static final int ACTION_REVEAL = 0;

    private BaseSwipeListViewListener swipeListener;
    /** Open positions; the value is the direction the row was opened to (true: to the right). */
    private final SparseBooleanArray opened = new SparseBooleanArray();
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }

        @Override
        public void onInvalidated() {
            dataChanged();
        }
    };
    private ListAdapter observedAdapter;
    private int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    public SwipeListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        swipeListener = listener;
    }

    /** Opens the row at position (no-op when it is open already). */
    public void openAnimate(int position) {
        open(position, false);
    }

    /** Closes the row at position (no-op when it is closed). */
    public void closeAnimate(int position) {
        if (opened.indexOfKey(position) < 0) {
            return;
        }
        boolean right = opened.get(position);
        if (swipeListener != null) {
            swipeListener.onStartClose(position, right);
        }
        opened.delete(position);
        applyState(position);
        if (swipeListener != null) {
            swipeListener.onClosed(position, right);
        }
    }

    /** Closes every open row. */
    public void closeOpenedItems() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            closeAnimate(opened.keyAt(i));
        }
    }

    private void open(int position, boolean toRight) {
        if (opened.indexOfKey(position) >= 0) {
            return;
        }
        if (swipeListener != null) {
            swipeListener.onStartOpen(position, ACTION_REVEAL, toRight);
        }
        opened.put(position, toRight);
        applyState(position);
        if (swipeListener != null) {
            swipeListener.onOpened(position, toRight);
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = super.performItemClick(view, position, id);
        if (swipeListener == null) {
            return handled;
        }
        if (opened.indexOfKey(position) >= 0) {
            swipeListener.onClickBackView(position);
        } else {
            swipeListener.onClickFrontView(position);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            swiping = false;
            break;
        case MotionEvent.ACTION_MOVE:
            startSwipeIfSideways(event);
            if (swiping) {
                if (swipeListener != null) {
                    swipeListener.onMove(downPosition, event.getX() - downX);
                }
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
            startSwipeIfSideways(event);
            if (swiping) {
                swiping = false;
                if (opened.indexOfKey(downPosition) >= 0) {
                    closeAnimate(downPosition);
                } else {
                    open(downPosition, event.getX() > downX);
                }
                return true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            swiping = false;
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(event);
    }

    /** Starts a swipe on a horizontal move past the touch slop; the list and row get a cancel. */
    private void startSwipeIfSideways(MotionEvent event) {
        float dx = Math.abs(event.getX() - downX);
        if (swiping || downPosition == INVALID_POSITION || dx <= touchSlop || dx <= Math.abs(event.getY() - downY)) {
            return;
        }
        swiping = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        opened.clear();
        super.setAdapter(adapter);
    }

    /** Forgets open positions past the end of the data and tells the listener. */
    private void dataChanged() {
        int count = observedAdapter == null ? 0 : observedAdapter.getCount();
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (opened.keyAt(i) >= count) {
                opened.removeAt(i);
            }
        }
        if (swipeListener != null) {
            swipeListener.onListChanged();
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            applyState(getChildAt(i), opened.indexOfKey(first + i) >= 0);
        }
    }

    private void applyState(int position) {
        int index = position - getFirstVisiblePosition();
        if (index >= 0 && index < getChildCount()) {
            applyState(getChildAt(index), opened.indexOfKey(position) >= 0);
        }
    }

    private static void applyState(View row, boolean open) {
        if (!(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() < 2) {
            return;
        }
        ViewGroup group = (ViewGroup) row;
        // The back view's buttons must not keep the list from handling a tap on the row.
        group.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        group.getChildAt(0).setVisibility(open ? View.VISIBLE : View.INVISIBLE);
        group.getChildAt(1).setVisibility(open ? View.INVISIBLE : View.VISIBLE);
    }
}
