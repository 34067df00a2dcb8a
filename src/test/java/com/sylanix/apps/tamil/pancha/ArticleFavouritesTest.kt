/*
 * Robolectric tests for the articles tab's fragments. The first adds two home articles to
 * favourites and removes them again from the favourites page, checking each time that returning
 * from the article screen keeps the inner pager's adapter and page. The second maps each
 * ArticleType to the screen and extras that articleClicked starts. The third checks that the
 * remove-ads banner follows the application's adsRemoved flag.
 */
package com.sylanix.apps.tamil.pancha

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.sylanix.apps.tamil.pancha.articles.ArticleViewActivity
import com.sylanix.apps.tamil.pancha.articles.ArticlesListActivity
import com.sylanix.apps.tamil.pancha.fragments.CategoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ArticleFavouritesTest {

    private fun launch() = Robolectric.buildActivity(LaunchActivity::class.java).setup()

    /**
     * Outer pages are looked up by the tag f followed by their index, the same scheme used for the
     * child pages in rows.
     */
    private fun tab(c: ActivityController<LaunchActivity>, i: Int) =
        c.get().supportFragmentManager.findFragmentByTag("f$i") as CategoryFragment

    /** The rows of article page [pos], once their texts satisfy [done]. */
    private fun rows(f: CategoryFragment, pos: Int, done: (List<String>) -> Boolean): List<View> {
        lateinit var v: View
        // v is captured inside the condition, so the list read afterwards belongs to the view that
        // satisfied done.
        waitFor("page $pos") { f.childFragmentManager.findFragmentByTag("f$pos")?.view?.also { v = it }?.let { done(texts(it)) } == true }
        val list = v.findViewById<RecyclerView>(R.id.articles_favourites_list)
        return (0 until list.childCount).map(list::getChildAt)
    }

    @Test
    fun homeArticlesToFavouritesAndBackKeepThePager() {
        val c = launch()
        c.get().findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(2, false)
        waitFor("articles tab") { c.get().supportFragmentManager.findFragmentByTag("f2")?.view != null }
        val f = tab(c, 2)
        val pager = f.requireView().findViewById<ViewPager2>(R.id.articles_home_view_pager)
        val adapter = pager.adapter
        // Taps page pos's row of the title, then the favourite button of the article it opens; returns.
        fun tap(pos: Int, title: String, label: String) {
            rows(f, pos) { title in it }.first { title in texts(it) }.performClick()
            val intent = shadowOf(c.get()).nextStartedActivity
            assertEquals(ArticleViewActivity::class.java.name, intent.component!!.className)
            // The launch activity is paused and stopped, as when covered by the article screen,
            // then restarted and resumed afterwards to exercise the return path.
            c.pause().stop()
            val button = Robolectric.buildActivity(ArticleViewActivity::class.java, intent).setup().get()
                .findViewById<Button>(R.id.article_favourite_btn)
            // A non-empty label means the article has loaded and the button is ready.
            waitFor("the article") { button.text.isNotEmpty() }
            button.performClick()
            assertEquals(label, button.text.toString())
            c.restart().resume()
            // The same adapter instance and page mean that returning did not rebuild the inner
            // pager.
            assertSame(adapter, pager.adapter)
            assertEquals(pos, pager.currentItem)
        }
        // The first two article titles of the home page, once it has more than two rows.
        val (a, b) = rows(f, 0) { it.size > 2 }.map { texts(it)[0] }
        tap(0, a, "Remove from favourites")
        tap(0, b, "Remove from favourites")
        // Page 3 holds the favourites; tapping an article already there flips its button back to
        // Add, and the page is then awaited until that article is gone and finally until it is
        // empty.
        pager.setCurrentItem(3, false)
        tap(3, a, "Add to favourites")
        rows(f, 3) { a !in it }
        tap(3, b, "Add to favourites")
        rows(f, 3) { it.isEmpty() }
    }

    @Test
    fun articleClickedOpensTheListOrTheArticle() {
        val c = launch()
        for (type in ArticleType.values()) {
            tab(c, 0).articleClicked(7, "India", type)
            val i = shadowOf(c.get()).nextStartedActivity
            val expected = when (type) {
                ArticleType.Type11 -> mapOf("ARTICLE_ID" to 7)
                ArticleType.Type8 -> mapOf("KEYWORD" to "India", "TYPE" to 8)
                else -> mapOf("CATEGORY_ID" to 7, "TYPE" to type.value)
            }
            val screen = if (type == ArticleType.Type11) ArticleViewActivity::class else ArticlesListActivity::class
            // Comparing whole extras maps also fails on any extra beyond the expected ones; the
            // type in the message names the failing case.
            assertEquals("$type", screen.java.name to expected, i.component!!.className to i.extras!!.keySet().associateWith { i.extras!!.get(it) })
        }
    }

    @Test
    fun removedAdsHideTheCategoryBanner() {
        for (removed in listOf(false, true)) {
            (RuntimeEnvironment.getApplication() as ReaderApplication).adsRemoved = removed
            val banner = tab(launch(), 0).requireView().findViewById<View>(R.id.fragment_category_remove_ads_banner)
            assertEquals(if (removed) View.GONE else View.VISIBLE, banner.visibility)
        }
    }
}
