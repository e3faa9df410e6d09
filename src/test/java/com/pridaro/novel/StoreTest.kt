/*
 * Checks Store on Robolectric's application context: the shelf, local reading progress, settings
 * that fall back on broken preferences, and the chapter file cache. Store.init runs before each
 * test.
 */
package com.pridaro.novel

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.pridaro.novel.data.Store
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun init() = Store.init(context)

    @Test
    fun shelfKeepsOneEntryPerSlugNewestFirst() {
        Store.addToShelf(Store.ShelfItem("a", "A"))
        Store.addToShelf(Store.ShelfItem("b", "B"))
        // A slug already on the shelf is not added again: its old title and place stay, so B,
        // added later, leads.
        Store.addToShelf(Store.ShelfItem("a", "A again"))
        assertEquals(listOf("B", "A"), Store.shelf().map { it.title })
        Store.removeFromShelf("b")
        assertEquals(listOf("a"), Store.shelf().map { it.slug })
    }

    @Test
    fun localProgressIsNewestFirstAndCappedAt200() {
        (1..201).forEach { Store.saveProgress(Store.LocalProgress("s$it", it)) }
        // After 201 saves, 200 remain and s1, the oldest, falls off; saving s5 again moves it to
        // the front with its new idx of 9.
        Store.saveProgress(Store.LocalProgress("s5", 9))
        val all = Store.localProgress()
        assertEquals(200, all.size)
        assertEquals(listOf("s5", "s201"), all.take(2).map { it.slug })
        assertNull(Store.progressOf("s1"))
        assertEquals(9, Store.progressOf("s5")!!.idx)
        Store.removeProgress("s5")
        assertNull(Store.progressOf("s5"))
    }

    @Test
    fun corruptJsonFallsBackToDefaults() {
        // Puts unparsable JSON under the settings, shelf and progress keys of jiyue_pref. Each
        // getter then gives its default, and a save overwrites the broken value.
        context.getSharedPreferences("jiyue_pref", Context.MODE_PRIVATE).edit()
            .putString("settings", "{oops").putString("shelf", "[1,").putString("progress", "x").commit()
        assertEquals(Store.Settings(), Store.settings())
        assertEquals(emptyList<Store.ShelfItem>(), Store.shelf())
        assertEquals(emptyList<Store.LocalProgress>(), Store.localProgress())
        Store.saveSettings(Store.Settings(fontSize = 22f))
        assertEquals(22f, Store.settings().fontSize)
    }

    @Test
    fun chapterCacheSplitsTitleFromBodyAndClears() {
        // Each chapter file under filesDir/chapters is read back as the title up to the first
        // newline and the body after it.
        Store.cacheChapter("bk", 1, "第一章", "一段\n二段")
        assertEquals("第一章" to "一段\n二段", Store.readCached("bk", 1))
        // A file without a newline is all body.
        File(context.filesDir, "chapters/bk/2.txt").writeText("只有正文")
        assertEquals("" to "只有正文", Store.readCached("bk", 2))
        File(context.filesDir, "chapters/bk/3.txt").writeText("")
        // An empty file does not count as cached and reads as null, yet cachedIndices still lists
        // 3.
        assertFalse(Store.hasCache("bk", 3))
        assertNull(Store.readCached("bk", 3))
        assertEquals(setOf(1, 2, 3), Store.cachedIndices("bk"))
        assertTrue(Store.hasCache("bk", 1))
        Store.clearCache("bk")
        assertEquals(emptySet<Int>(), Store.cachedIndices("bk"))
        Store.cacheChapter("other", 4, "t", "b")
        Store.clearAllCache()
        assertNull(Store.readCached("other", 4))
    }
}
