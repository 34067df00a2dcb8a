/*
 * Builds a bookmark JSON object from a book and one of its chapters in toJSON, and reads such
 * objects back into properties; AudioBookmarkData also reads a playback time. setValuesToIntent
 * copies a bookmark's place into an Intent, and the audio subclass adds its time after the base
 * extras.
 */
package com.sylanix.apps.tamil.pancha.data

import android.content.Intent
import org.json.JSONObject

/** A place in a book: one entry of "PrefReaderBookmarks", stored as one JSON object. */
open class ReaderBookmarkData(json: JSONObject) {
    /**
     * Every property uses a throwing JSONObject getter, so construction fails with JSONException
     * unless all these keys are present, plus timeInMilli for audio bookmarks.
     */
    val bookId = json.getInt("bookId")
    val bookTitle: String = json.getString("bookTitle")
    val sectionIndex = json.getInt("sectionIndex")
    val chapterIndex = json.getInt("chapterIndex")
    val sectionTitle: String = json.getString("sectionTitle")
    val chapterTitle: String = json.getString("chapterTitle")

    open fun setValuesToIntent(intent: Intent) {
        intent.putExtra("SECTION_INDEX", sectionIndex)
        intent.putExtra("CHAPTER_INDEX", chapterIndex)
    }

    companion object {
        fun toJSON(book: BookData, chapter: Chapter): JSONObject = JSONObject()
            .put("bookId", book.id)
            .put("bookTitle", book.title)
            .put("sectionIndex", chapter.sectionIndex)
            .put("chapterIndex", chapter.chapterIndex)
            .put("sectionTitle", chapter.sectionTitle)
            .put("chapterTitle", chapter.title)
    }
}

/** A time in an audio book: one entry of "PrefAudioBookmarks". */
class AudioBookmarkData(json: JSONObject) : ReaderBookmarkData(json) {
    val timeInMilli = json.getInt("timeInMilli")

    override fun setValuesToIntent(intent: Intent) {
        super.setValuesToIntent(intent)
        intent.putExtra("TIME_IN_MILLI", timeInMilli)
    }
}
