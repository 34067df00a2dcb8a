/*
 * Plays one chapter of an audio book and lets the user pause it or bookmark the place. onCreate
 * finishes at once when ReaderApplication holds no audio book. Otherwise it fetches the book's
 * chapter list as JSON, picks the chapter named by SECTION_INDEX and CHAPTER_INDEX, and starts
 * AudioBookMediaPlayerService with that chapter's audio, the titles and the TIME_IN_MILLI start
 * time. The play and bookmark buttons read the service's current player, and the bookmark button
 * does nothing until the fetch has set chapter.
 */
package com.sylanix.apps.tamil.pancha

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.sylanix.apps.tamil.pancha.data.Chapter
import com.sylanix.apps.tamil.pancha.data.ReaderBookmarkData
import com.sylanix.apps.tamil.pancha.services.AudioBookMediaPlayerService

/**
 * Plays the audio book set by ReaderApplication.setAudioBookData through
 * AudioBookMediaPlayerService, from the chapter and time the intent gives (the start when none).
 */
class AudioBookMediaPlayerActivity : AppCompatActivity() {

    private val app: ReaderApplication by lazy { application as ReaderApplication }
    /**
     * The chapter being played; it stays null until the chapter list arrives, and the bookmark
     * button ignores taps while it is null.
     */
    private var chapter: Chapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_player)
        val book = app.audioBookData ?: return finish()
        findViewById<TextView>(R.id.player_book_title).text = book.title
        val playButton = findViewById<Button>(R.id.player_play_btn)
        playButton.setOnClickListener {
            // The state is read before the action is sent: a playing player gets ACTION_PAUSE and
            // the label turns to Play, and anything else, including no player yet, gets
            // ACTION_PLAY.
            val playing = AudioBookMediaPlayerService.current?.isPlaying == true
            startService(Intent(this, AudioBookMediaPlayerService::class.java).putExtra(AudioBookMediaPlayerService.ACTION_KEY,
                if (playing) AudioBookMediaPlayerService.ACTION_PAUSE else AudioBookMediaPlayerService.ACTION_PLAY))
            playButton.text = if (playing) "Play" else "Pause"
        }
        findViewById<Button>(R.id.player_bookmark_btn).setOnClickListener {
            val shown = chapter ?: return@setOnClickListener
            // The bookmark stores the player's position in milliseconds under timeInMilli, or 0
            // when there is no player.
            val time = AudioBookMediaPlayerService.current?.currentPosition ?: 0
            app.addBookmark("PrefAudioBookmarks", ReaderBookmarkData.toJSON(book, shown).put("timeInMilli", time))
            Toast.makeText(this, "Bookmarked", Toast.LENGTH_SHORT).show()
        }
        httpGetJSON("https://cdn.example/books/store/tamil/${book.id}.json") { success, _, json, _ ->
            if (!success || json == null) {
                findViewById<TextView>(R.id.player_chapter_title).setText(R.string.check_internet_message)
                return@httpGetJSON
            }
            val chapters = Chapter.of(json)
            val section = intent.getIntExtra("SECTION_INDEX", 0)
            val index = intent.getIntExtra("CHAPTER_INDEX", 0)
            // Falls back to the first chapter when no chapter matches both the section index and
            // the chapter index.
            val shown = chapters.firstOrNull { it.sectionIndex == section && it.chapterIndex == index } ?: chapters.first()
            chapter = shown
            findViewById<TextView>(R.id.player_section_title).text = shown.sectionTitle
            findViewById<TextView>(R.id.player_chapter_title).text = shown.title
            startService(Intent(this, AudioBookMediaPlayerService::class.java)
                .putExtra(AudioBookMediaPlayerService.EXTRA_URL, shown.audio)
                .putExtra(AudioBookMediaPlayerService.EXTRA_TITLE, book.title)
                .putExtra(AudioBookMediaPlayerService.EXTRA_CHAPTER, shown.title)
                .putExtra("TIME_IN_MILLI", intent.getIntExtra("TIME_IN_MILLI", 0)))
            playButton.text = "Pause"
        }
    }
}
