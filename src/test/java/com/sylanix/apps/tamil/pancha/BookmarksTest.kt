/*
 * Robolectric tests of the bookmark screen, which has a reader tab (0) and an audio tab (1).
 * Bookmarks are made either by tapping the bookmark buttons of the reader and player activities or
 * by writing entries straight into shared preferences. The screen is then reached through the
 * launch activity's Bookmarks menu item. Clicking a row must bring up an AlertDialog whose
 * positive button opens the bookmark and whose negative button deletes it.
 */
package com.sylanix.apps.tamil.pancha

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE as DELETE
import android.content.DialogInterface.BUTTON_POSITIVE as OPEN
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BookmarksTest {

    private val app = RuntimeEnvironment.getApplication() as ReaderApplication
    private val pref = app.getSharedPreferences("sylanix.reader.pref", 0)
    /**
     * The index matches the tab: keys[0] holds the reader tab's entries and keys[1] the audio
     * tab's, and the loops over 0..1 in the second test rely on that.
     */
    private val keys = listOf("PrefReaderBookmarks", "PrefAudioBookmarks")
    private lateinit var screen: BookmarkActivity

    private fun openScreen() {
        val launch = buildActivity(LaunchActivity::class.java).setup().get()
        launch.onOptionsItemSelected(RoboMenu(launch).also { launch.onCreateOptionsMenu(it) }.findMenuItem("Bookmarks"))
        screen = buildActivity(BookmarkActivity::class.java, shadowOf(app).nextStartedActivity).setup().recreate().get()
    }

    private fun list(tab: Int): RecyclerView {
        screen.findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(tab, false)
        shadowOf(Looper.getMainLooper()).idle()
        // FragmentStateAdapter tags a page whose item id is its position as f<tab>. The idle above
        // lets the pager attach that fragment before it is looked up.
        return screen.supportFragmentManager.findFragmentByTag("f$tab")!!.requireView().findViewById(R.id.bookmarks_list_view)
    }

    private fun rows(tab: Int) = list(tab).let { l -> (0 until l.childCount).map { texts(l.getChildAt(it)) } }

    /**
     * Returns the texts of the newest dialog after the button press, so a dialog raised by the
     * action itself, such as the offline Sorry! message, can be checked.
     */
    private fun choose(tab: Int, position: Int, button: Int): List<String> {
        list(tab).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return texts(ShadowDialog.getLatestDialog().window!!.decorView)
    }

    /**
     * Null when no activity was started, and missing extras read as -1, so the reader case gives
     * .BookReaderActivity, 1, 0, -1.
     */
    private fun opened() = shadowOf(app).nextStartedActivity?.run {
        listOf(component!!.shortClassName, getIntExtra("SECTION_INDEX", -1), getIntExtra("CHAPTER_INDEX", -1), getIntExtra("TIME_IN_MILLI", -1))
    }

    private fun bookmark(activity: Class<out Activity>, intent: Intent, shown: Int, button: Int) {
        val a = buildActivity(activity, intent).setup().get()
        waitFor("the chapter") { a.findViewById<TextView>(shown).text.isNotEmpty() }
        a.findViewById<View>(button).performClick()
    }

    /**
     * timeInMilli is put only for a time of 0 or more, so reader entries lack it; entry(45, 45000)
     * gives book 45 at 45000 ms.
     */
    private fun entry(n: Int, time: Int = -1) = JSONObject("{bookId:$n,bookTitle:B$n,sectionIndex:$n,chapterIndex:1,sectionTitle:S$n,chapterTitle:C$n}")
        .apply { if (time >= 0) put("timeInMilli", time) }.toString()

    @Test
    fun pageAndTimeBookmarkedInReaderAndPlayerAreOpenedAndDeleted() {
        app.setBookData(1)
        bookmark(BookReaderActivity::class.java, Intent().putExtra("SECTION_INDEX", 1), R.id.reader_chapter_title, R.id.reader_bookmark_btn)
        app.setAudioBookData(1)
        bookmark(AudioBookMediaPlayerActivity::class.java, Intent(), R.id.player_chapter_title, R.id.player_bookmark_btn)
        // Clearing both means the later id checks show that opening a bookmark loads book 1 again.
        app.bookData = null; app.audioBookData = null

        openScreen()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ad_banner).visibility)
        assertEquals(listOf(listOf("நீதிக் கதைகள்", "பகுதி இரண்டு", "சிங்கமும் எலியும்")), rows(0))
        choose(0, 0, OPEN)
        assertEquals(listOf(".BookReaderActivity", 1, 0, -1, 1), opened()!! + app.bookData.id)
        assertEquals(listOf(listOf("நீதிக் கதைகள்", "பகுதி ஒன்று", "காகமும் நரியும்", "0 Secs")), rows(1))
        choose(1, 0, OPEN)
        assertEquals(listOf(".AudioBookMediaPlayerActivity", 0, 0, 0, 1), opened()!! + app.audioBookData.id)

        choose(0, 0, DELETE)
        choose(1, 0, DELETE)
        // Deleting the last entry leaves an empty string under each key rather than removing it,
        // which would read as null here.
        assertEquals(listOf("", ""), keys.map { pref.getString(it, null) })
    }

    @Test
    fun threeOfEachListedDeleteKeepsOthersAndTheirCopiesAudioNeedsNetwork() {
        // The duplicates are deliberate: the reader tab gets books 0, 1, 1, and the audio tab gets
        // entries at 125000, 45000 and 45000 ms, whose book ids are those times in seconds.
        val stored = listOf(listOf(0, 1, 1).map { entry(it) }, listOf(125000, 45000, 45000).map { entry(it / 1000, it) })
        pref.edit().apply { for (tab in 0..1) putString(keys[tab], stored[tab].joinToString("~~")) }.commit()
        app.adsRemoved = true
        openScreen()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ad_banner).visibility)
        assertEquals(listOf(0, 1, 1).map { listOf("B$it", "S$it", "C$it") }, rows(0))
        assertEquals(listOf("2 Mins", "45 Secs", "45 Secs"), rows(1).map { it[3] })

        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals("Sorry!", choose(1, 2, OPEN)[0])
        assertEquals(null, opened())

        // Deleting positions 1, 0, 0 in turn takes [e0, e1, e1] to e0~~e1, then e1, then an empty
        // string. This shows that removing one copy of a duplicate keeps the other.
        for (tab in 0..1) for ((position, left) in listOf(1 to stored[tab][0] + "~~" + stored[tab][2], 0 to stored[tab][2], 0 to "")) {
            choose(tab, position, DELETE)
            assertEquals(left, pref.getString(keys[tab], null))
        }
    }
}
