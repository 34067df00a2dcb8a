/*
 * Robolectric tests for the book tab, the reader and the audio player. The first checks the audio
 * and plain book rows, that a row tap and the read button start the reader, and that the reader's
 * next and bookmark buttons store one reader bookmark. The second opens the reader at an intent's
 * place, steps back, and expects the network message for a book with empty fields. The third
 * follows playback from the hear button through the service and its notification to stop.
 */
package com.sylanix.apps.tamil.pancha

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylanix.apps.tamil.pancha.data.BookData
import com.sylanix.apps.tamil.pancha.services.AudioBookMediaPlayerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BookTabTest {
    private val app get() = RuntimeEnvironment.getApplication() as ReaderApplication

    /**
     * Builds a fresh launch activity on each call; its book list counts as ready once it has
     * exactly two rows.
     */
    private fun bookRows(): List<View> {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        lateinit var list: RecyclerView
        waitFor("the book list") { list = launch.findViewById(R.id.articles_home_list); list.childCount == 2 }
        return (0..1).map { list.getChildAt(it) }
    }

    private fun reader(intent: Intent) = Robolectric.buildActivity(BookReaderActivity::class.java, intent).setup().get().also {
        // The reader shows please_wait until loading ends, so any other text means the load
        // finished, whether or not it succeeded.
        waitFor("the book") { it.text(R.id.reader_text) != it.getString(R.string.please_wait) }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun readsTheSecondChapterOfAStoreBookAndBookmarksIt() {
        val (audio, plain) = bookRows()
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(audio, plain).map { it.findViewById<View>(R.id.fragment_book_read_heard).visibility })
        assertEquals(listOf(2, 4), listOf(audio, plain).map { it.findViewById<TextView>(R.id.fragment_book_content).maxLines })
        plain.performClick()
        assertEquals(2, app.bookData.id)
        audio.click(R.id.fragment_book_read_btn)
        // The row tap and the read button each started one reader; the second one is for the audio
        // book.
        val started = List(2) { shadowOf(app).nextStartedActivity }
        assertEquals(List(2) { BookReaderActivity::class.java.name }, started.map { it.component!!.className })

        val a = reader(started[1])
        assertEquals(listOf("பகுதி ஒன்று", "காகமும் நரியும்"), listOf(a.text(R.id.reader_section_title), a.text(R.id.reader_chapter_title)))
        assertTrue(a.text(R.id.reader_text).startsWith("காகம் ஒரு வடையுடன்"))
        a.window.decorView.click(R.id.reader_next_btn)
        a.window.decorView.click(R.id.reader_bookmark_btn)
        val mark = app.readerBookMarks.single()
        // Book 1, section 0, chapter 1: next moved one chapter forward from the start before the
        // bookmark was taken.
        assertEquals(listOf(1, 0, 1, "முயலும் ஆமையும்"), listOf(mark.bookId, mark.sectionIndex, mark.chapterIndex, mark.chapterTitle))
    }

    @Test
    fun opensAtTheIntentsPlaceAndShowsAMessageWhenTheFetchFails() {
        app.setBookData(1)
        val a = reader(Intent(app, BookReaderActivity::class.java).putExtra("SECTION_INDEX", 1).putExtra("CHAPTER_INDEX", 0))
        assertEquals("சிங்கமும் எலியும்", a.text(R.id.reader_chapter_title))
        a.window.decorView.click(R.id.reader_prev_btn)
        // prev from section 1, chapter 0 lands on section 0, chapter 1, the chapter bookmarked in
        // the first test.
        assertEquals("முயலும் ஆமையும்", a.text(R.id.reader_chapter_title))

        app.bookData = BookData(9, "", false, "", "")
        assertEquals(app.getString(R.string.check_internet_message), reader(Intent(app, BookReaderActivity::class.java)).text(R.id.reader_text))
    }

    @Test
    fun hearPlaysTheAudioBookAndItsNotificationPausesAndStopsIt() {
        // Every media source reports a 60000 ms duration and no preparation delay, so a single
        // idle prepares and starts the player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
        bookRows()[0].click(R.id.fragment_book_hear_btn)
        val hear = shadowOf(app).nextStartedActivity
        assertEquals(AudioBookMediaPlayerActivity::class.java.name, hear.component!!.className)
        val player = Robolectric.buildActivity(AudioBookMediaPlayerActivity::class.java, hear).setup().get()
        waitFor("the chapter") { player.text(R.id.player_chapter_title) == "காகமும் நரியும்" }

        // The service is driven by hand with the intent the player screen started, using start id
        // 1.
        val service = Robolectric.buildService(AudioBookMediaPlayerService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        val media = shadowOf(service.get().javaClass.getDeclaredField("player").apply { isAccessible = true }.get(service.get()) as MediaPlayer)
        assertEquals(listOf(State.STARTED, DataSource.toDataSource("https://cdn.example/books/audio/1/1.mp3")), listOf(media.state, media.dataSource))

        // Five seconds of looper time advance the shadow player, so the bookmark records 5000 ms.
        looper.idleFor(Duration.ofSeconds(5))
        player.window.decorView.click(R.id.player_bookmark_btn)
        val mark = app.audioBookMarks.single()
        assertEquals(listOf(1, "நீதிக் கதைகள்", "பகுதி ஒன்று", "காகமும் நரியும்", 5000), listOf(mark.bookId, mark.bookTitle, mark.sectionTitle, mark.chapterTitle, mark.timeInMilli))

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val id = AudioBookMediaPlayerService.NOTIFICATION_ID
        // Skipping Play leaves Pause then Stop; each broadcast is expected to start the service
        // again, and that intent is delivered with start ids 2 and 3.
        for ((n, action) in notifications.getNotification(id).actions.filter { it.title != "Play" }.withIndex()) {
            action.actionIntent.send()
            looper.idle()
            service.withIntent(shadowOf(app).nextStartedService).startCommand(0, n + 2)
            if (n == 0) assertEquals(State.PAUSED, media.state)
        }
        // Stop makes the service stop itself; destroying it is then expected to cancel the
        // notification.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
        assertNull(notifications.getNotification(id))
    }
}
