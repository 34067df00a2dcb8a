/*
 * Shows a book's chapters one at a time, with previous, next and bookmark buttons. onCreate
 * finishes when ReaderApplication has no book; otherwise it shows a wait message and fetches the
 * chapter list. Once the list arrives, show opens the chapter whose section and chapter indexes
 * match the intent. Until then chapters is empty, so every button tap stops at its getOrNull
 * check.
 */
package com.sylanix.apps.tamil.pancha

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.sylanix.apps.tamil.pancha.data.Chapter
import com.sylanix.apps.tamil.pancha.data.ReaderBookmarkData

/**
 * Reads the book set by ReaderApplication.setBookData, one chapter at a time, from the place the
 * intent gives (SECTION_INDEX, CHAPTER_INDEX; the first chapter when none).
 */
class BookReaderActivity : AppCompatActivity() {

    private val app: ReaderApplication by lazy { application as ReaderApplication }
    private var chapters: List<Chapter> = emptyList()
    /**
     * Index into chapters of the chapter on screen; only show changes it, and only to an index
     * that exists.
     */
    private var current = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_reader)
        val book = app.bookData ?: return finish()
        title = book.title
        findViewById<TextView>(R.id.reader_text).setText(R.string.please_wait)
        findViewById<Button>(R.id.reader_prev_btn).setOnClickListener { show(current - 1) }
        findViewById<Button>(R.id.reader_next_btn).setOnClickListener { show(current + 1) }
        findViewById<Button>(R.id.reader_bookmark_btn).setOnClickListener {
            val chapter = chapters.getOrNull(current) ?: return@setOnClickListener
            app.addBookmark("PrefReaderBookmarks", ReaderBookmarkData.toJSON(book, chapter))
            Toast.makeText(this, "Bookmarked", Toast.LENGTH_SHORT).show()
        }
        httpGetJSON("https://cdn.example/books/store/tamil/${book.id}.json") { success, _, json, _ ->
            if (!success || json == null) {
                findViewById<TextView>(R.id.reader_text).setText(R.string.check_internet_message)
                return@httpGetJSON
            }
            chapters = Chapter.of(json)
            val section = intent.getIntExtra("SECTION_INDEX", 0)
            val chapter = intent.getIntExtra("CHAPTER_INDEX", 0)
            // indexOfFirst gives -1 when no chapter matches, and coerceAtLeast turns that into 0,
            // the first chapter.
            show(chapters.indexOfFirst { it.sectionIndex == section && it.chapterIndex == chapter }.coerceAtLeast(0))
        }
    }

    /**
     * An index outside chapters is ignored, so previous on the first chapter and next on the last
     * leave both the screen and current unchanged.
     */
    private fun show(index: Int) {
        val chapter = chapters.getOrNull(index) ?: return
        current = index
        findViewById<TextView>(R.id.reader_section_title).text = chapter.sectionTitle
        findViewById<TextView>(R.id.reader_chapter_title).text = chapter.title
        findViewById<TextView>(R.id.reader_text).text = chapter.text
    }
}
