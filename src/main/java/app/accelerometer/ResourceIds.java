/*
 * Holds three fixed integer view identifiers, for the bubble, the pause button and the retry
 * button.
 */
package app.accelerometer;

public final class ResourceIds {
  public static final int bubble = 0x7f09009a;
  public static final int pause_button = 0x7f090104;
  public static final int retry_permissions_button = 0x7f090195;
}
