package app.accelerometer;

import com.pririvo.android.physicstoolboxaccelerometer.R;

/**
 * Constant ids named after the bubble, pause button, retry-permissions, drawer, toolbar and nav views.
 */
public final class ResourceIds {
  public static final int bubble = 0x7f09009a;
  public static final int pause_button = 0x7f090104;
  public static final int retry_permissions_button = 0x7f090195;
  public static final int drawerLayout = R.id.drawer_layout;
  public static final int toolbar = R.id.toolbar;
  public static final int navigationView = R.id.nav_view;
}
