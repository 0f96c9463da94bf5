// Stand-in for CameraX's PreviewView (androidx.camera.view is not served): with no camera it is a
// plain dark preview area. Only the members the app calls.
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView(context: Context) : FrameLayout(context), Preview.SurfaceProvider {
    init {
        setBackgroundColor(Color.DKGRAY)
    }

    val surfaceProvider: Preview.SurfaceProvider get() = this
}
