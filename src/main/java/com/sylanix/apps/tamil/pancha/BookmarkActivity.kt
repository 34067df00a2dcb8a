/*
 * Sets up a ViewPager2 with a TabLayout bound to it. Position 0 makes FragmentBookMarkReader and
 * any other position makes FragmentBookMarkAudioBook, while titles gives both the page count and
 * the tab labels.
 */
package com.sylanix.apps.tamil.pancha

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.sylanix.apps.tamil.pancha.fragments.FragmentBookMarkAudioBook
import com.sylanix.apps.tamil.pancha.fragments.FragmentBookMarkReader

/** Reader bookmarks and audio bookmarks, a tab each. */
class BookmarkActivity : AppCompatActivity() {

    /**
     * Its size is the page count, so a new tab needs a label here and a case in createFragment.
     */
    private val titles = arrayOf("Books", "Audio books")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabs)
        val pager = findViewById<ViewPager2>(R.id.view_pager)
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = titles.size
            override fun createFragment(position: Int): Fragment =
                if (position == 0) FragmentBookMarkReader() else FragmentBookMarkAudioBook()
        }
        TabLayoutMediator(findViewById(R.id.tab_layout), pager) { tab, position -> tab.text = titles[position] }.attach()
    }

    /** Shows the ad banner unless ads are removed. */
    fun adBannerVisibility() {
        // Reads adsRemoved on each call, so the banner follows the flag as it stands at that
        // moment.
        findViewById<View>(R.id.ad_banner).visibility =
            if ((application as ReaderApplication).adsRemoved) View.GONE else View.VISIBLE
    }
}
