/*
 * Holds integer constants for notification-related resources. Each is a fixed number and is never
 * computed.
 */
package resources;

public final class NotificationResources
{
  /**
   * The value of this constant is assigned in the static block, not inline. So it is not a
   * compile-time constant, and callers read it at run time instead of copying the number into
   * their own code.
   */
  public static final int abc_vector_test;
  public static final int notification_action_background = 2131165474;
  public static final int notification_bg = 2131165475;
  public static final int notification_bg_low = 2131165476;
  public static final int notification_bg_low_normal = 2131165477;
  public static final int notification_bg_low_pressed = 2131165478;
  public static final int notification_bg_normal = 2131165479;
  public static final int notification_bg_normal_pressed = 2131165480;
  public static final int notification_icon_background = 2131165481;
  public static final int notification_template_icon_bg = 2131165482;
  public static final int notification_template_icon_low_bg = 2131165483;
  public static final int notification_tile_bg = 2131165484;
  public static final int notify_panel_notification_icon_bg = 2131165485;

  static
  {
    abc_vector_test = 2131165263;
  }
}
