package com.sylanix.apps.tamil.pancha

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start (README): Robolectric hosts the app. Starts the stub server, builds LaunchActivity and
 * prints its tabs and the rows that the book tab and the other-apps tab show.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        val pager = activity.findViewById<ViewPager2>(R.id.view_pager)
        println("Tabs: " + (0 until tabs.tabCount).joinToString(" | ") { tabs.getTabAt(it)!!.text.toString() })
        for (tab in 0..1) {
            pager.setCurrentItem(tab, false)
            lateinit var list: RecyclerView
            waitFor("tab $tab") {
                list = activity.supportFragmentManager.findFragmentByTag("f$tab")?.view?.findViewById(R.id.articles_home_list) ?: return@waitFor false
                list.childCount > 0
            }
            println("Tab ${tabs.getTabAt(tab)!!.text}:")
            for (i in 0 until list.childCount) println("  " + texts(list.getChildAt(i)).joinToString(" | "))
        }
    }
}
