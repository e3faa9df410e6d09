/*
 * Launches MainActivity against the stub server on the shipped data. It checks Discovery's books
 * and the bottom bar's tab switch, and saves a PNG of Discovery once a cover is in Coil's memory
 * cache.
 */
package com.pridaro.novel

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.test.core.app.ApplicationProvider
import coil.imageLoader
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start: MainActivity against the stub server. Also the README's start command, which leaves target/screenshots/discovery.png. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val compose = composeRule()

    @Test
    fun discoveryShowsStubBooksAndBottomBarSwitchesTabs() {
        val scenario = compose.launch()
        compose.waitText("星海录")
        compose.waitText("城市灯火")
        // 山河记's cover comes from the stub: the shot waits until Coil holds it.
        val covers = ApplicationProvider.getApplicationContext<android.app.Application>().imageLoader.memoryCache!!
        // A non-empty memory cache means at least one cover has loaded; Coil.reset in StubRule
        // keeps an earlier test's images from counting.
        compose.waitUntil(10_000) { covers.size > 0 }
        compose.waitForIdle()
        scenario.onActivity { screenshot(it, File("target/screenshots/discovery.png")) }

        compose.clickText("书架")
        compose.waitText("书架还是空的", substring = true)
        compose.clickText("发现")
        compose.waitText("热门推荐")
        compose.assertGone("书架还是空的", substring = true)
    }

    private fun screenshot(activity: android.app.Activity, out: File) {
        val view = activity.window.decorView
        // The bitmap takes the decor view's current size, so the window must already have been
        // laid out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        var done = false
        // PixelCopy answers on the main looper, so idling that looper runs the callback before
        // done is checked.
        PixelCopy.request(activity.window, bitmap, { done = true }, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(done)
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
