/*
 * Checks that CacheFileProvider serves a file from the app cache directory by its name in a
 * content URI, and throws IllegalArgumentException for any URI in the test that would reach
 * elsewhere.
 */
package com.qualadex.android.provider

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CacheFileProviderTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun servesCacheFilesAndRefusesPathsOutsideTheCache() {
        File(context.cacheDir, "screenshot").writeText("png bytes")
        // A file outside the cache, which the traversal URI below would reach if it were resolved.
        File(context.filesDir, "secret").writeText("private")

        val served = context.contentResolver.openInputStream(Uri.parse("content://${CacheFileProvider.AUTHORITY}/screenshot"))!!
            .use { it.reader().readText() }
        assertEquals("png bytes", served)

        assertThrows(IllegalArgumentException::class.java) {
            // %2F is an encoded slash, so this single segment decodes to ../files/secret.
            context.contentResolver.openInputStream(Uri.parse("content://${CacheFileProvider.AUTHORITY}/..%2Ffiles%2Fsecret"))
        }
        assertThrows(IllegalArgumentException::class.java) {
            // Two path segments are refused as well, so a nested name is not looked up.
            context.contentResolver.openInputStream(Uri.parse("content://${CacheFileProvider.AUTHORITY}/a/b"))
        }
    }
}
