/*
 * Checks that MediaBitmapLoader decodes a PNG held in memory to a bitmap of the same 6 by 4 size,
 * and that it accepts image MIME types but not video ones.
 */
package com.qualadex.android

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MediaBitmapLoaderTest {

    @Test
    fun aSmallImageIsDecodedAndOnlyImageTypesAreTaken() {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val loader = MediaBitmapLoader()
        // decodeBitmap returns a future, and the five-second get fails the test instead of hanging
        // if decoding never finishes.
        val bitmap = loader.decodeBitmap(png).get(5, TimeUnit.SECONDS)
        assertEquals(6 to 4, bitmap.width to bitmap.height)
        assertEquals(true to false, loader.supportsMimeType("image/png") to loader.supportsMimeType("video/mp4"))
    }
}
