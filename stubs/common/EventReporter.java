// Stand-in for the analytics SDK's reporter: it logs each event, and sends nothing.
package common;

import android.content.Context;
import android.util.Log;

public class EventReporter {
  public static void report(Context context, String event) {
    Log.i("EventReporter", StatConfig.appKey + " " + StatConfig.packageName + " " + event);
  }
}
