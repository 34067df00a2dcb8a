/*
 * Builds the home screen from the store data that ReaderApplication loads: one pager page per
 * category, each a CategoryFragment made from its position, with tab titles taken from the
 * categories. It records the open time through setOpened and puts a Bookmarks item in the menu. It
 * is also the delegate that pages call back into: a book tap stores the book on ReaderApplication
 * and then opens the reader or the player, which read it from there, and a promo tap opens a store
 * page. refreshLaunch swaps a tab's item id so that the pager drops the old fragment and builds a
 * fresh one.
 */
package com.sylanix.apps.tamil.pancha

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.sylanix.apps.tamil.pancha.data.BookData
import com.sylanix.apps.tamil.pancha.data.CategoryData
import com.sylanix.apps.tamil.pancha.delegates.LaunchBookDelegate
import com.sylanix.apps.tamil.pancha.delegates.LaunchPromoDelegate
import com.sylanix.apps.tamil.pancha.delegates.LaunchRefreshDelegate
import com.sylanix.apps.tamil.pancha.fragments.CategoryFragment
import com.sylanix.apps.tamil.pancha.notif.NotificationReceiver
import stubs.ads.InterstitialAd

/** The start: the store's categories as tabs, one CategoryFragment each. */
class LaunchActivity : AppCompatActivity(), LaunchRefreshDelegate, LaunchBookDelegate, LaunchPromoDelegate {

    private val app: ReaderApplication by lazy { application as ReaderApplication }

    /** Item ids of the tabs; refreshLaunch gives a tab a new id so that its fragment is made anew. */
    private lateinit var tabIds: LongArray
    private lateinit var pagerAdapter: FragmentStateAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabs)
        app.setOpened()

        val categories = app.storeData.categories
        // The ids start equal to the positions: with 4 categories they are 0, 1, 2 and 3.
        tabIds = LongArray(categories.size) { it.toLong() }
        pagerAdapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = categories.size
            override fun createFragment(position: Int): Fragment = CategoryFragment.newInstance(position)
            override fun getItemId(position: Int) = tabIds[position]
            // getItemId and containsItem must agree, or FragmentStateAdapter cannot tell which
            // kept fragments still belong to a page.
            override fun containsItem(itemId: Long) = tabIds.contains(itemId)
        }
        val pager = findViewById<ViewPager2>(R.id.view_pager)
        pager.adapter = pagerAdapter
        TabLayoutMediator(findViewById(R.id.tab_layout), pager) { tab, position -> tab.text = categories[position].title }.attach()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, MENU_BOOKMARKS, Menu.NONE, "Bookmarks").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != MENU_BOOKMARKS) return super.onOptionsItemSelected(item)
        startActivity(Intent(this, BookmarkActivity::class.java))
        return true
    }

    fun showArticleAd() {
        if (!app.adsRemoved) InterstitialAd.show(this)
    }

    override fun refreshLaunch(tabIndex: Int) {
        // Adding the tab count keeps each id equal to its tab's index modulo the tab count, so no
        // two tabs can share one. With 4 tabs, tab 1 moves from 1 to 5, then to 9.
        tabIds[tabIndex] += tabIds.size.toLong()
        pagerAdapter.notifyItemChanged(tabIndex)
        findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(tabIndex, false)
    }

    override fun bookClicked(category: CategoryData, position: Int) = readBookClicked(category, position)

    override fun readBookClicked(category: CategoryData, position: Int) {
        // A position outside pageData, or an entry that is not a BookData, opens nothing.
        val book = category.pageData.getOrNull(position) as? BookData ?: return
        app.setBookData(book.id)
        startActivity(Intent(this, BookReaderActivity::class.java))
    }

    override fun listenBookClicked(category: CategoryData, position: Int) {
        val book = category.pageData.getOrNull(position) as? BookData ?: return
        app.setAudioBookData(book.id)
        startActivity(Intent(this, AudioBookMediaPlayerActivity::class.java))
    }

    override fun promoClicked(id: String) {
        startActivity(NotificationReceiver.storePageIntent(this, id))
    }

    companion object {
        private const val MENU_BOOKMARKS = 1
    }
}
