/*
 * Static logger that joins its arguments into one line and writes it to Android's Log under a
 * configured tag. Each line is then passed to every registered LogListener. Nothing is emitted
 * until configure is called with auto set to true.
 */
package app.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DebugLog {

 private static String tag = "";
 private static boolean enabled;
 private static List listeners = new ArrayList();

 private static void log(int type, String... args) {

  if(!enabled) return;

  StringBuilder sb = new StringBuilder();

  // Each argument gets a leading space and nulls show as (null), so ("a", null, "b") builds " a
  // (null) b" before the first space is trimmed.
  for(String msg : args) {
   if(msg == null) sb.append(" (null)");
   else sb.append(" " + msg);
  }

  if(sb.length() > 0) sb.deleteCharAt(0);

  //--

  String s = sb.toString();

  // Any exception from Log or a listener is swallowed, which also stops delivery to the listeners
  // after it.
  try {

   // Type 0 is debug, 1 error and 2 warning; any other type skips Log but still reaches the
   // listeners.
   switch(type) {

    case 0:
     Log.d(tag, s);
     break;

    case 1:
     Log.e(tag, s);
     break;

    case 2:
     Log.w(tag, s);
     break;

   }

   for(int i = 0; i < listeners.size(); ++i) {
    ((LogListener) listeners.get(i)).onLog(type, s);
   }

  }

  catch(Exception e) {}
 }

 public static final void configure(String tag, boolean auto) {
  DebugLog.tag = tag;
  DebugLog.enabled = auto;
 }

 public static final void debug(String... args) {
  log(0, args);
 }

}
