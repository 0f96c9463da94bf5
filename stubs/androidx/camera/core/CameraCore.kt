// Stand-in for CameraX core (androidx.camera.core is not served): a camera is a device, and this
// stand-in has none. Only the members the app calls.
package androidx.camera.core

/** Something that can be bound to the (absent) camera. */
abstract class UseCase

class CameraSelector private constructor() {
    companion object {
        @JvmField val DEFAULT_FRONT_CAMERA = CameraSelector()
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}

/** Camera frames for a preview surface; with no camera there are none to show. */
class Preview private constructor() : UseCase() {
    var surfaceProvider: SurfaceProvider? = null
        private set

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    /** Where preview frames would go (PreviewView). */
    interface SurfaceProvider

    class Builder {
        fun build() = Preview()
    }
}
