// Small working replacement for uCrop (image-cropping library, not served): starts UCropActivity,
// which crops the source's centre to the aspect ratio, scales it down to the max size and writes a
// JPEG to the destination Uri.
package com.yalantis.ucrop

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

class UCrop private constructor(source: Uri, destination: Uri) {

    private val intent = Intent()
        .putExtra(EXTRA_SOURCE, source)
        .putExtra(EXTRA_OUTPUT, destination)

    fun withAspectRatio(x: Float, y: Float) = apply {
        intent.putExtra(EXTRA_ASPECT_X, x).putExtra(EXTRA_ASPECT_Y, y)
    }

    fun withMaxResultSize(width: Int, height: Int) = apply {
        intent.putExtra(EXTRA_MAX_WIDTH, width).putExtra(EXTRA_MAX_HEIGHT, height)
    }

    fun start(context: Context, fragment: Fragment) {
        fragment.startActivityForResult(Intent(intent).setClass(context, UCropActivity::class.java), REQUEST_CROP)
    }

    companion object {
        const val REQUEST_CROP = 69

        internal const val EXTRA_SOURCE = "source"
        internal const val EXTRA_OUTPUT = "output"
        internal const val EXTRA_ASPECT_X = "aspectX"
        internal const val EXTRA_ASPECT_Y = "aspectY"
        internal const val EXTRA_MAX_WIDTH = "maxWidth"
        internal const val EXTRA_MAX_HEIGHT = "maxHeight"

        fun of(source: Uri, destination: Uri) = UCrop(source, destination)

        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT)
    }
}
