/*
 * Returns a copy of the insets with the system-window left inset forced to 0, keeping the other
 * three values.
 */
package insets;

import android.view.WindowInsets;

public final class WindowInsetsHelper
{
  /*
   * 왼쪽 인셋은 0 으로 대체한다.
   */
  public static WindowInsets replaceSystemInsets(WindowInsets insets, int top, int right, int bottom)
  {
    return insets.replaceSystemWindowInsets(0, top, right, bottom);
  }
}
