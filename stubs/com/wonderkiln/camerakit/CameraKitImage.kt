// Stand-in for CameraKit's CameraKitImage: the captured picture.
package com.wonderkiln.camerakit

import android.graphics.Bitmap

class CameraKitImage(val bitmap: Bitmap)
