/*
 * Wraps android.util.Log with a global disabled flag and a numeric level. Each method logs only
 * when not disabled and the level exceeds its threshold: debug 3, info 4, warn 5, error 6. At the
 * initial level 5, debug and info are written but warn and error are not, while setLevel(7)
 * enables all of them.
 */
package unnamed;

import android.util.Log;

public final class Logger {
  private static boolean disabled = false;
  private static int level;

  static {
    level = 5;
  }

  public static int debug(String tag, String s) {
    // Returns 0 when suppressed, otherwise the value Log returns.
    int ret = 0;
    if (!disabled && level > 3) {
      ret = Log.d(tag, s);
    }
    return ret;
  }

  static int debugWithThrowable(String tag, String str, Throwable tr) {
    int ret = 0;
    if (!disabled && level > 3) {
      ret = Log.d(tag, str, tr);
    }
    return ret;
  }

  static void enable() {
    disabled = false;
  }

  static void setLevel(int newLevel) {
    level = newLevel;
  }

  static boolean isLoggable(String tag) {
    // Ignores both disabled and level and defers entirely to the platform's per-tag check.
    return Log.isLoggable(tag, 3);
  }

  static int error(String tag, String s) {
    int ret = 0;
    if (!disabled && level > 6) {
      ret = Log.e(tag, s);
    }
    return ret;
  }

  static int errorWithThrowable(String tag, String str, Throwable tr) {
    int ret = 0;
    if (!disabled && level > 6) {
      ret = Log.e(tag, str, tr);
    }
    return ret;
  }

  static int info(String tag, String s) {
    int ret = 0;
    if (!disabled && level > 4) {
      ret = Log.i(tag, s);
    }
    return ret;
  }

  static int infoWithThrowable(String tag, String str, Throwable tr) {
    int ret = 0;
    if (!disabled && level > 4) {
      ret = Log.i(tag, str, tr);
    }
    return ret;
  }

  public static int warn(String tag, String s) {
    int ret = 0;
    if (!disabled && level > 5) {
      ret = Log.w(tag, s);
    }
    return ret;
  }
}
