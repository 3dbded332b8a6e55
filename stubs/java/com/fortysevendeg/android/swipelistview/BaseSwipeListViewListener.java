// Stand-in for 47deg's android-swipelistview BaseSwipeListViewListener: not served by any
// registry; a small replacement written from this app's calls. Every callback is empty; the app
// overrides the ones it needs. See SwipeListView for when each one is called.
package com.fortysevendeg.android.swipelistview;

public class BaseSwipeListViewListener {

    public void onOpened(int position, boolean toRight) {
    }

    public void onClosed(int position, boolean fromRight) {
    }

    public void onListChanged() {
    }

    public void onMove(int position, float x) {
    }

    public void onStartOpen(int position, int action, boolean right) {
    }

    public void onStartClose(int position, boolean right) {
    }

    public void onClickFrontView(int position) {
    }

    public void onClickBackView(int position) {
    }

    public void onDismiss(int[] reverseSortedPositions) {
    }
}
