/*
 * Reports an analytics event named after each selected page, so selecting page 2 reports tab_2.
 * The other page callbacks do nothing.
 */
package common;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
  private final Context context;

  public TabPageChangeListener(Context context) {
    this.context = context;
  }

  @Override
  public void onPageSelected(int position) {
    EventReporter.report(context, "tab_" + position);
  }
}
