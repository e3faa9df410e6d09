/*
 * Keeps the app's local reader state: a device id, reading settings, a bookshelf and per-book
 * reading progress, stored as JSON strings in one private SharedPreferences file. Downloaded
 * chapter text is saved as files under the app's files directory. init must run before any other
 * call, because every method reaches storage through the application context it sets. Each list is
 * decoded whole on read and rewritten whole on change, and a missing or undecodable value reads as
 * defaults or an empty list.
 */
package com.pridaro.novel.data

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

object Store {
    private const val PREF = "jiyue_pref"
    private const val K_DEVICE = "device_id"
    private const val K_SHELF = "shelf"
    private const val K_SETTINGS = "settings"
    private const val K_LOCAL_PROGRESS = "progress"

    private lateinit var app: Context
    /**
     * ignoreUnknownKeys lets older or extra stored fields decode without failing, and
     * encodeDefaults writes every field, even ones left at their default.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    fun init(context: Context) {
        app = context.applicationContext
        // Calling deviceId here creates and saves the id on first launch, so every later call
        // returns the same value.
        deviceId()
    }

    private fun prefs(): SharedPreferences = app.getSharedPreferences(PREF, Context.MODE_PRIVATE)

    fun deviceId(): String {
        val p = prefs()
        var id = p.getString(K_DEVICE, null)
        if (id.isNullOrBlank()) {
            // A blank stored id is also replaced; removing the dashes leaves a 32-character hex
            // string, which apply writes asynchronously.
            id = UUID.randomUUID().toString().replace("-", "")
            p.edit().putString(K_DEVICE, id).apply()
        }
        return id
    }

    // ---- 设置 ----
    @Serializable
    data class Settings(
        val fontSize: Float = 18f,
        val lineHeight: Float = 1.8f,
        val darkMode: Boolean = false,
        val bgIndex: Int = 0,
        val pagePadding: Int = 20,
        val keepScreenOn: Boolean = true
    )

    fun settings(): Settings {
        val raw = prefs().getString(K_SETTINGS, null) ?: return Settings()
        return try { json.decodeFromString(Settings.serializer(), raw) } catch (_: Exception) { Settings() }
    }
    fun saveSettings(s: Settings) {
        prefs().edit().putString(K_SETTINGS, json.encodeToString(Settings.serializer(), s)).apply()
    }

    // ---- 本地书架 ----
    @Serializable
    data class ShelfItem(
        val slug: String,
        val title: String,
        val author: String = "",
        val cover: String = "",
        val chapterCount: Int = 0,
        val addedAt: Long = 0
    )
    private val ListSerializer = ListSerializer(ShelfItem.serializer())

    fun shelf(): List<ShelfItem> {
        val raw = prefs().getString(K_SHELF, null) ?: return emptyList()
        return try { json.decodeFromString(ListSerializer, raw) } catch (_: Exception) { emptyList() }
    }
    fun saveShelf(items: List<ShelfItem>) {
        prefs().edit().putString(K_SHELF, json.encodeToString(ListSerializer, items)).apply()
    }
    fun inShelf(slug: String): Boolean = shelf().any { it.slug == slug }
    fun addToShelf(item: ShelfItem) {
        val list = shelf().toMutableList()
        // Duplicate slugs are ignored, so an existing entry keeps its place; new books go to the
        // front, newest first.
        if (list.any { it.slug == item.slug }) return
        list.add(0, item)
        saveShelf(list)
    }
    fun removeFromShelf(slug: String) {
        saveShelf(shelf().filterNot { it.slug == slug })
    }

    // ---- 阅读进度 ----
    @Serializable
    data class LocalProgress(
        val slug: String,
        val idx: Int,
        val percent: Double = 0.0,
        val chapterTitle: String = "",
        val updatedAt: Long = 0
    )
    private val ProgListSerializer = ListSerializer(LocalProgress.serializer())

    fun localProgress(): List<LocalProgress> {
        val raw = prefs().getString(K_LOCAL_PROGRESS, null) ?: return emptyList()
        return try { json.decodeFromString(ProgListSerializer, raw) } catch (_: Exception) { emptyList() }
    }
    fun progressOf(slug: String): LocalProgress? = localProgress().firstOrNull { it.slug == slug }
    fun saveProgress(p: LocalProgress) {
        // This is an upsert: any old entry for the slug is dropped, the new one goes first, and
        // only the 200 most recent are kept, so a 201st book pushes out the oldest at the end.
        val m = localProgress().filterNot { it.slug == p.slug }.toMutableList()
        m.add(0, p)
        prefs().edit().putString(K_LOCAL_PROGRESS, json.encodeToString(ProgListSerializer, m.take(200))).apply()
    }
    fun removeProgress(slug: String) {
        val m = localProgress().filterNot { it.slug == slug }
        prefs().edit().putString(K_LOCAL_PROGRESS, json.encodeToString(ProgListSerializer, m)).apply()
    }

    // ---- 已缓存章节（目录 + idx.txt，首行为标题其余正文） ----
    private fun cacheDir(): File = File(app.filesDir, "chapters").apply { if (!exists()) mkdirs() }
    /**
     * Resolves to chapters/<slug>/<idx>.txt and creates the book's folder even when only reading
     * or checking.
     */
    private fun cacheFile(slug: String, idx: Int): File = File(File(cacheDir(), slug), "$idx.txt").apply { parentFile?.mkdirs() }

    fun cacheChapter(slug: String, idx: Int, title: String, content: String) {
        // The title goes on the first line and the content follows; write failures are swallowed,
        // so a chapter may simply stay uncached.
        try { cacheFile(slug, idx).writeText(title + "\n" + content, Charsets.UTF_8) } catch (_: Exception) {}
    }
    fun readCached(slug: String, idx: Int): Pair<String, String>? {
        return try {
            val f = cacheFile(slug, idx)
            // An empty file counts as not cached, which matches hasCache.
            if (!f.exists() || f.length() == 0L) null else {
                val text = f.readText(Charsets.UTF_8)
                val nl = text.indexOf('\n')
                // Splits at the first newline, so "Ch1\nbody\nmore" gives ("Ch1", "body\nmore");
                // text with no newline becomes content with an empty title.
                if (nl < 0) Pair("", text) else Pair(text.substring(0, nl), text.substring(nl + 1))
            }
        } catch (_: Exception) { null }
    }
    fun hasCache(slug: String, idx: Int): Boolean {
        val f = cacheFile(slug, idx); return f.exists() && f.length() > 0
    }
    fun cachedIndices(slug: String): Set<Int> {
        val dir = File(cacheDir(), slug)
        if (!dir.exists()) return emptySet()
        // Names that are not a number after removing ".txt" are skipped, so "12.txt" gives 12 and
        // other files are left out.
        return dir.listFiles()?.mapNotNull { it.name.removeSuffix(".txt").toIntOrNull() }?.toSet() ?: emptySet()
    }
    fun clearCache(slug: String) { File(cacheDir(), slug).deleteRecursively() }
    fun cacheSizeKb(): Long {
        val dir = cacheDir(); if (!dir.exists()) return 0
        var size = 0L
        dir.walkTopDown().filter { it.isFile }.forEach { size += it.length() }
        // Integer division rounds down, so 1500 bytes reports as 1.
        return size / 1024
    }
    /**
     * The second cacheDir call recreates the now empty chapters folder.
     */
    fun clearAllCache() { cacheDir().deleteRecursively(); cacheDir() }
}
