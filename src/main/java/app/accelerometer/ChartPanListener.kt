/*
 * Chart pan listener that does nothing when a pan is applied.
 */
package app.accelerometer

import org.achartengine.tools.PanListener

internal object ChartPanListener : PanListener {
    override fun panApplied() {
    }
}
