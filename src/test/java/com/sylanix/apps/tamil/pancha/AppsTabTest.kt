/*
 * Robolectric tests for the launch screen's second tab. One checks that the apps list survives
 * activity recreation, shows the expected names and rating images, and that tapping a row starts a
 * view intent for that app. The other checks the offline message and that refresh loads the list
 * once a network is back.
 */
package com.sylanix.apps.tamil.pancha

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h900dp") // room for all six rows
class AppsTabTest {
    private val controller by lazy { Robolectric.buildActivity(LaunchActivity::class.java).setup() }
    private val activity get() = controller.get()
    private val pager get() = activity.findViewById<ViewPager2>(R.id.view_pager)

    /**
     * Polls with waitFor until the list in the fragment with the given tag has exactly six
     * children, then returns them in order.
     */
    private fun rows(tag: String): List<View> {
        var list: RecyclerView? = null
        waitFor("the apps list") {
            list = activity.supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById(R.id.articles_home_list)
            list?.childCount == 6
        }
        return (0 until 6).map { list!!.getChildAt(it) }
    }

    @Test
    fun listsSectionsAndAppsAlsoWhenRecreatedAndATapOpensTheStorePage() {
        pager.setCurrentItem(1, false)
        // The list is loaded once before recreate, so the second wait checks what the recreated
        // activity shows.
        rows("f1")
        controller.recreate()
        val rows = rows("f1")
        assertEquals(listOf("சிறந்த செயலிகள்", "பஞ்சாங்கம்", "சமையல் குறிப்புகள்", "திருக்குறள்", "புதிய செயலிகள்", "தமிழ் அகராதி"), rows.map { texts(it)[0] })
        // Only rows 1, 2, 3 and 5 are checked for a rating image, compared by the drawable
        // resource each was created from.
        assertEquals(listOf(R.drawable.rating_nine, R.drawable.rating_ten, R.drawable.rating_eight, R.drawable.rating_eight),
            listOf(1, 2, 3, 5).map { shadowOf(rows[it].findViewById<ImageView>(R.id.fragment_promo_app_rating).drawable).createdFromResId })

        rows[2].performClick()
        // Half a second of main-looper time runs any delayed work from the tap before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("com.sylanix.apps.sample.two", intent.data!!.getQueryParameter("id"))
    }

    @Test
    fun offlineShowsTheMessageAndRefreshLoadsTheListOnceOnline() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // The current network info is kept so it can be restored for the refresh.
        val online = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        pager.setCurrentItem(1, false)
        shadowOf(Looper.getMainLooper()).idle()
        val shown = listOf(R.id.fragment_category_check_connection_layout, R.id.fragment_category_refresh_btn)
            .map { activity.supportFragmentManager.findFragmentByTag("f1")!!.requireView().findViewById<View>(it) }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), shown.map { it.visibility })

        shadowOf(connectivity).setActiveNetworkInfo(online)
        shown[1].performClick()
        // The refreshed list is expected under tag f4 while the pager stays on item 1.
        rows("f4")
        assertEquals(1, pager.currentItem)
    }
}
