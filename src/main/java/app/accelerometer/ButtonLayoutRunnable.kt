/*
 * Requests a fresh layout pass for a floating action button whenever run.
 */
package app.accelerometer

import com.google.android.material.floatingactionbutton.FloatingActionButton

internal class ButtonLayoutRunnable(private val button: FloatingActionButton) : Runnable {
    override fun run() {
        button.requestLayout()
    }
}
