/*
 * Chart zoom listener whose zoom-applied and zoom-reset callbacks both do nothing.
 */
package app.accelerometer

import org.achartengine.tools.ZoomEvent
import org.achartengine.tools.ZoomListener

internal class ChartZoomListener : ZoomListener {
    override fun zoomApplied(zoomEvent: ZoomEvent) {
    }

    override fun zoomReset() {
    }
}
