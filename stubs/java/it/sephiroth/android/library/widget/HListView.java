/* Stand-in for the HListView library (a horizontal list view): not the real library. A working
 * horizontal list: a HorizontalScrollView over a row that holds one child view per adapter item. */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a child view for every adapter item, left to right, and builds them again whenever the
 * adapter reports a change. A child of the same view type is handed back to the adapter as the
 * convertView of the item at its position. The adapter's views handle their own clicks.
 */
public class HListView extends HorizontalScrollView {

  private final LinearLayout row;
  private final List<Integer> viewTypes = new ArrayList<>();
  private ListAdapter adapter;
  private final DataSetObserver observer = new DataSetObserver() {
    @Override
    public void onChanged() {
      fillRow();
    }

    @Override
    public void onInvalidated() {
      fillRow();
    }
  };

  /** Position to scroll to at the next layout, or -1. */
  private int pendingPosition = -1;
  /** Whether the pending scroll puts the item at pendingOffset from the left edge. */
  private boolean pendingFromLeft;
  private int pendingOffset;

  public HListView(Context context) {
    this(context, null);
  }

  public HListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    row = new LinearLayout(context);
    row.setOrientation(LinearLayout.HORIZONTAL);
    addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
  }

  public void setAdapter(ListAdapter listAdapter) {
    if (adapter != null) {
      adapter.unregisterDataSetObserver(observer);
    }
    adapter = listAdapter;
    row.removeAllViews();
    viewTypes.clear();
    if (adapter != null) {
      adapter.registerDataSetObserver(observer);
    }
    fillRow();
  }

  /**
   * Scrolls just far enough for the item at the position to be in full view.
   */
  public void smoothScrollToPosition(int position) {
    scrollAfterLayout(position, false, 0);
  }

  /**
   * Scrolls so that the item at the position starts offset pixels from the left edge.
   */
  public void smoothScrollToPositionFromLeft(int position, int offset) {
    scrollAfterLayout(position, true, offset);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    if (pendingPosition != -1) {
      scrollToItem();
    }
  }

  private void fillRow() {
    int count = adapter == null ? 0 : adapter.getCount();
    for (int i = 0; i < count; i++) {
      int type = adapter.getItemViewType(i);
      View old = i < row.getChildCount() ? row.getChildAt(i) : null;
      View child = adapter.getView(i, old != null && viewTypes.get(i) == type ? old : null, row);
      if (child != old) {
        if (old != null) {
          row.removeViewAt(i);
          viewTypes.remove(i);
        }
        row.addView(child, i);
        viewTypes.add(i, type);
      }
    }
    while (row.getChildCount() > count) {
      row.removeViewAt(count);
      viewTypes.remove(count);
    }
    // Reused views may have changed their content only, so the row is laid out again in any case.
    row.requestLayout();
  }

  /**
   * The children may not be measured yet (the row was just filled), so the scroll waits for the
   * next layout when one is due.
   */
  private void scrollAfterLayout(int position, boolean fromLeft, int offset) {
    pendingPosition = position;
    pendingFromLeft = fromLeft;
    pendingOffset = offset;
    if (!isLayoutRequested()) {
      scrollToItem();
    }
  }

  private void scrollToItem() {
    int position = pendingPosition;
    pendingPosition = -1;
    if (position < 0 || position >= row.getChildCount()) {
      return;
    }
    View child = row.getChildAt(position);
    int width = getWidth() - getPaddingLeft() - getPaddingRight();
    if (pendingFromLeft) {
      smoothScrollTo(child.getLeft() - pendingOffset, 0);
    } else if (child.getLeft() < getScrollX()) {
      smoothScrollTo(child.getLeft(), 0);
    } else if (child.getRight() > getScrollX() + width) {
      smoothScrollTo(child.getRight() - width, 0);
    }
  }
}
