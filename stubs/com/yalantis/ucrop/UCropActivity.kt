// Small working replacement for uCrop's crop screen (library not served): no UI; it reads the source
// image through the ContentResolver, takes the centre crop at the requested aspect ratio, scales it
// down to fit the max size, writes it as JPEG to the destination Uri and finishes with RESULT_OK and
// the output Uri (UCrop.getOutput), or RESULT_CANCELED if that fails.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.roundToInt

class UCropActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val output = try {
            crop()
        } catch (e: Exception) {
            null
        }
        if (output != null) setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT, output))
        else setResult(RESULT_CANCELED)
        finish()
    }

    private fun crop(): Uri {
        val source = intent.getParcelableExtra<Uri>(UCrop.EXTRA_SOURCE)!!
        val destination = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT)!!
        val image = contentResolver.openInputStream(source)!!.use { BitmapFactory.decodeStream(it) }!!

        var width = image.width
        var height = image.height
        val ax = intent.getFloatExtra(UCrop.EXTRA_ASPECT_X, 0f)
        val ay = intent.getFloatExtra(UCrop.EXTRA_ASPECT_Y, 0f)
        if (ax > 0 && ay > 0) {
            if (width * ay > height * ax) width = max(1, (height * ax / ay).roundToInt())
            else height = max(1, (width * ay / ax).roundToInt())
        }
        var result = Bitmap.createBitmap(image, (image.width - width) / 2, (image.height - height) / 2, width, height)

        val maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_WIDTH, 0).takeIf { it > 0 } ?: width
        val maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, 0).takeIf { it > 0 } ?: height
        val scale = minOf(1f, maxWidth.toFloat() / width, maxHeight.toFloat() / height)
        if (scale < 1f) {
            result = Bitmap.createScaledBitmap(result, max(1, (width * scale).roundToInt()), max(1, (height * scale).roundToInt()), true)
        }

        // A file Uri is written directly, as ContentResolver.openInputStream reads one (its output
        // path goes through a file descriptor that Robolectric on JDK 17 cannot open).
        val out = if (destination.scheme == "file") FileOutputStream(destination.path!!) else contentResolver.openOutputStream(destination)!!
        out.use { result.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return destination
    }
}
