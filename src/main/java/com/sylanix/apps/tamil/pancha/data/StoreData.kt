/*
 * Models the store's content: StoreData walks the categories array once at construction and turns
 * each item into an AppData, a PagerData or a BookData according to its category's title. book
 * then looks a BookData up by id across all categories.
 */
package com.sylanix.apps.tamil.pancha.data

import org.json.JSONObject

open class PagerData(var title: String = "", var desc: String = "")

class BookData(var id: Int, var author: String, var isAudioBook: Boolean, title: String, desc: String) : PagerData(title, desc)

class AppData(title: String, desc: String) : PagerData(title, desc)

class CategoryData(var title: String = "", var pageData: MutableList<PagerData> = mutableListOf())

/**
 * The store's categories as assets/store.json gives them. The other-apps category holds AppData
 * items, the articles category plain PagerData, and every other category BookData.
 */
class StoreData(json: JSONObject) {
    val categories: List<CategoryData>

    init {
        val list = json.getJSONArray("categories")
        categories = (0 until list.length()).map { i ->
            val category = list.getJSONObject(i)
            val title = category.getString("title")
            val items = category.getJSONArray("items")
            CategoryData(title, (0 until items.length()).map { j ->
                val item = items.getJSONObject(j)
                // The match is on the exact title string, so any other title makes every item a
                // BookData, which requires the id, author and audio keys.
                when (title) {
                    "எமது பிற செயலிகள்" -> AppData(item.getString("title"), item.getString("desc"))
                    "கட்டுரைகள்" -> PagerData(item.getString("title"), item.getString("desc"))
                    else -> BookData(item.getInt("id"), item.getString("author"), item.getBoolean("audio"), item.getString("title"), item.getString("desc"))
                }
            }.toMutableList())
        }
    }

    /**
     * Returns the first book with that id in category order, or null when none has it.
     */
    fun book(id: Int): BookData? = categories.flatMap { it.pageData }.firstOrNull { it is BookData && it.id == id } as BookData?
}
