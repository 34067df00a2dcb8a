package com.sylanix.apps.tamil.pancha.data

import org.json.JSONObject

/** One chapter of a book's content: sections, each with a title and chapters. */
class Chapter(val sectionIndex: Int, val chapterIndex: Int, val sectionTitle: String, val title: String, val text: String, val audio: String) {
    companion object {
        /** The book's chapters in reading order. */
        fun of(book: JSONObject): List<Chapter> {
            val sections = book.getJSONArray("sections")
            return (0 until sections.length()).flatMap { i ->
                val section = sections.getJSONObject(i)
                val chapters = section.getJSONArray("chapters")
                (0 until chapters.length()).map { j ->
                    val chapter = chapters.getJSONObject(j)
                    Chapter(i, j, section.getString("title"), chapter.getString("title"), chapter.getString("text"), chapter.getString("audio"))
                }
            }
        }
    }
}
