/*
 * Robolectric tests for the articles tab's seven inner tabs and the list screen they open. Helpers
 * move the outer pager to tab 2 and the inner pager to a given tab, wait until that page is ready,
 * and run the started ArticlesListActivity to read its rows. One test checks the tab labels and
 * the clicks on the Categories, Tags and Authors pages. The other searches from Home, Trending and
 * New and checks the ad shown on return.
 */
package com.sylanix.apps.tamil.pancha

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.sylanix.apps.tamil.pancha.articles.ArticlesListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Article rows are compared by the first word of each text (title, description). */
@RunWith(RobolectricTestRunner::class)
class ArticlesTabTest {
    // The Tags tab reads the activity's display, as a device's activity has; the host gives it one.
    private val activity = System.setProperty(DISPLAY, "true").let { Robolectric.buildActivity(LaunchActivity::class.java).setup().get() }
    /**
     * The outer tab fragment, set by tab and read afterwards for its tab layout and child pages.
     */
    private lateinit var page: Fragment

    @After
    fun clear() { System.clearProperty(DISPLAY) }

    /** The view of article tab [tab] of the third tab, once [ready]. */
    private fun tab(tab: Int, ready: (View) -> Boolean): View {
        activity.findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(2, false)
        // return@waitFor false keeps polling while the fragment is not yet added.
        waitFor("articles") { page = activity.supportFragmentManager.findFragmentByTag("f2") ?: return@waitFor false; page.view != null }
        page.requireView().findViewById<ViewPager2>(R.id.articles_home_view_pager).setCurrentItem(tab, false)
        lateinit var v: View
        waitFor("tab $tab") { v = page.childFragmentManager.findFragmentByTag("f$tab")?.view ?: return@waitFor false; ready(v) }
        return v
    }

    /**
     * Returns the list only when its adapter holds exactly n items and at least one row is laid
     * out, else null, so it serves both as a readiness check and as the getter.
     */
    private fun list(v: View, id: Int, n: Int) = v.findViewById<RecyclerView>(id).takeIf { it.adapter?.itemCount == n && it.childCount > 0 }

    private fun rows(g: ViewGroup) = (0 until g.childCount).map { texts(g.getChildAt(it)) }

    /** Checks the started list's [extras], runs it and gives the first words of its rows. */
    private fun listed(vararg extras: Pair<String, Any>, i: Intent = shadowOf(activity).nextStartedActivity): List<String> {
        assertEquals(ArticlesListActivity::class.java.name, i.component?.className)
        for ((k, v) in extras) assertEquals(v, i.extras?.get(k))
        val a = Robolectric.buildActivity(ArticlesListActivity::class.java, i).setup().get()
        waitFor("list") { a.findViewById<RecyclerView>(R.id.bookmarks_list_view).adapter != null }
        // Every text under the content view is cut to its first word, matching how rows are
        // compared.
        return texts(a.findViewById(android.R.id.content)).map { it.substringBefore(' ') }
    }

    @Test
    fun tabsListTheServersDataAndCategoryTagAndAuthorOpenTheirArticles() {
        // Tab 4 lists categories; its first row is expected to open category 1 with type 7.
        list(tab(4) { list(it, R.id.fragment_articles_categories_list, 3) != null }, R.id.fragment_articles_categories_list, 3)!!.getChildAt(0).performClick()
        val tabs = page.requireView().findViewById<TabLayout>(R.id.article_home_tab_layout)
        assertEquals("Home Trending New Favourites Categories Authors Tags", (0..6).joinToString(" ") { tabs.getTabAt(it)!!.text!! })
        assertEquals(listOf("India", "இந்திய", "Yoga:", "தினமும்"), listed("CATEGORY_ID" to 1, "TYPE" to 7))

        val tags = tab(6) { it.findViewById<ViewGroup>(R.id.article_view_root_layout).childCount > 0 }.findViewById<ViewGroup>(R.id.article_view_root_layout)
        assertEquals(listOf(listOf("India", "Health", "Food"), listOf("கோவில்", "Cricket")), rows(tags))
        (tags.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        assertEquals(listOf("சாம்பார்", "எளிய", "South", "சென்னையில்"), listed("CATEGORY_ID" to 13, "TYPE" to 6))

        val authors = list(tab(5) { list(it, R.id.articles_favourites_list, 2) != null }, R.id.articles_favourites_list, 2)!!
        assertEquals(listOf(listOf("கவிதா"), listOf("ரவி குமார்")), rows(authors))
        // The second author is expected to open category 22 with type 13.
        authors.getChildAt(1).performClick()
        assertEquals(listOf("சாம்பார்", "எளிய", "Yoga:", "தினமும்"), listed("CATEGORY_ID" to 22, "TYPE" to 13))
        // An empty answer says so.
        assertEquals(listOf("No"), listed(i = Intent(activity, ArticlesListActivity::class.java).putExtra("TYPE", 8).putExtra("KEYWORD", "zzz")))
    }

    @Test
    fun searchFromHomeTrendingAndNewListsTheKeywordAndItsReturnShowsTheAd() {
        // Home as stored, Trending most read first, New newest first; the ad is left out once ads are removed.
        for ((t, first) in listOf(0 to "India", 1 to "சாம்பார்", 2 to "Yoga:")) {
            val v = tab(t) { list(it, R.id.articles_favourites_list, 5) != null }
            assertEquals(first, texts(v).first().substringBefore(' '))
            v.findViewById<View>(R.id.fragment_category_article_search_btn).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            val field = dialog.findViewById<EditText>(R.id.search_dialog_field)
            // A blank keyword must leave the dialog open with a field error and start nothing; the
            // padded keyword must reach the list trimmed.
            for (k in listOf("  ", " india ")) {
                field.setText(k)
                dialog.findViewById<View>(R.id.search_dialog_btn).performClick()
                if (k.isBlank()) assertTrue(dialog.isShowing && field.error != null && shadowOf(activity).peekNextStartedActivity() == null)
            }
            // Peeking leaves the started intent queued for listed while holding it to send the
            // result back later.
            val started = shadowOf(activity).peekNextStartedActivity()
            assertEquals(listOf("India", "இந்திய", "South", "சென்னையில்"), listed("KEYWORD" to "india", "TYPE" to 8))
            (activity.application as ReaderApplication).adsRemoved = t == 2
            // When t is 2 the assertion expects no showing ad, so the latest alert read here can
            // be the one dismissed in the previous round; dismissing each ad is what makes it read
            // as not showing.
            shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null)
            val ad = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            assertEquals(t != 2, ad.isShowing && shadowOf(ad).message == "Ad")
            ad.dismiss()
        }
    }

    companion object { const val DISPLAY = "robolectric.createActivityContexts" }
}
