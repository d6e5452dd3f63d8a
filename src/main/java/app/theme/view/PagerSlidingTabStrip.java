/*
 * Draws one clickable text tab per page of a ViewPager, with a bar under the current page's tab.
 * setViewPager makes the strip the pager's page-change listener, builds the tabs from the
 * adapter's titles and marks the current one. Tab clicks move the pager, and page selections mark
 * the matching tab, redraw the bar and pass on to the outside listener. The styling setters must
 * run before setViewPager, since each tab reads them only when it is created.
 */
package app.theme.view;

import android.content.Context;
import android.graphics.*;
import android.support.v4.view.ViewPager;
import android.util.*;
import android.view.*;
import android.widget.*;

public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
  private final Paint indicatorPaint = new Paint();
  private ViewPager pager;
  /**
   * Starts as a no-op listener, so forwarding works before one is set. Only one outside listener
   * is kept, because the strip takes the pager's own listener slot.
   */
  private ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener();
  private int textColors, textSize, indicatorLeft, indicatorRight, indicatorHeight;
  private boolean shouldExpand;

  public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
    super(context, attrs);
    // LinearLayout skips onDraw unless this is cleared, and the indicator is drawn there.
    setWillNotDraw(false);
  }

  public void setIndicatorColor(int color) {
    indicatorPaint.setColor(color);
  }

  public void setIndicatorDimensions(int left, int right, int height) {
    indicatorLeft = left;
    indicatorRight = right;
    indicatorHeight = height;
  }

  public void setTextSize(int px) {
    textSize = px;
  }

  public void setTextColorStateList(int resId) {
    textColors = resId;
  }

  public void setShouldExpand(boolean shouldExpand) {
    this.shouldExpand = shouldExpand;
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    this.listener = listener;
  }

  public void setViewPager(ViewPager viewPager) {
    pager = viewPager;
    pager.setOnPageChangeListener(this);
    for (int i = 0; i < pager.getAdapter().getCount(); i++) {
      TextView tab = new TextView(getContext());
      tab.setText(pager.getAdapter().getPageTitle(i));
      tab.setGravity(Gravity.CENTER);
      tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      tab.setTextColor(getResources().getColorStateList(textColors));
      tab.setOnClickListener(this);
      // With shouldExpand each tab gets width 0 and weight 1, so the tabs share the width equally;
      // otherwise each wraps its text.
      addView(tab, new LayoutParams(shouldExpand ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
              shouldExpand ? 1 : 0));
    }
    onPageSelected(pager.getCurrentItem());
  }

  @Override
  public void onClick(View tab) {
    pager.setCurrentItem(indexOfChild(tab));
  }

  @Override
  public void onPageSelected(int position) {
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setSelected(i == position);
    }
    invalidate();
    listener.onPageSelected(position);
  }

  @Override
  public void onPageScrolled(int position, float offset, int offsetPixels) {
    listener.onPageScrolled(position, offset, offsetPixels);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    listener.onPageScrollStateChanged(state);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    View tab = getChildAt(pager.getCurrentItem());
    // Example: a tab from 100 to 300 with insets 10 and 10 and height 4, in a 48 px strip, gives
    // the rect 110,44 to 290,48. The bar follows getCurrentItem, so it jumps rather than slides
    // during a swipe.
    canvas.drawRect(tab.getLeft() + indicatorLeft, getHeight() - indicatorHeight, tab.getRight() - indicatorRight,
            getHeight(), indicatorPaint);
  }
}
