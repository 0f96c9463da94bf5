// Stand-in for CameraX's ProcessCameraProvider (androidx.camera.lifecycle is not served): the
// device has no camera, binding only records the use cases. Only the members the app calls.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.Executor

class ProcessCameraProvider private constructor() {
    private val boundUseCases = mutableListOf<UseCase>()

    /** The provider is ready at once; listeners run on the given executor. */
    class ProviderFuture internal constructor(private val provider: ProcessCameraProvider) {
        fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
        fun get(): ProcessCameraProvider = provider
    }

    fun hasCamera(cameraSelector: CameraSelector): Boolean = false

    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase) {
        boundUseCases += useCases
    }

    fun unbindAll() = boundUseCases.clear()

    companion object {
        private val instance = ProcessCameraProvider()

        fun getInstance(context: Context): ProviderFuture = ProviderFuture(instance)
    }
}
