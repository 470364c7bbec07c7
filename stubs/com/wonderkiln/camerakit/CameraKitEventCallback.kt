// Stand-in for CameraKit's CameraKitEventCallback.
package com.wonderkiln.camerakit

interface CameraKitEventCallback<T> {
    fun callback(t: T?)
}
