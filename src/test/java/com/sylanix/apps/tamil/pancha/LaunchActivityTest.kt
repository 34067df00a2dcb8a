/*
 * Launching the start screen must give three Tamil-labelled tabs and a book tab whose list shows
 * two books, with each row leading with its title and author.
 */
package com.sylanix.apps.tamil.pancha

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    @Test
    fun showsOneTabPerCategoryAndTheBookTabListsItsBooks() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("நூல்கள்", "எமது பிற செயலிகள்", "கட்டுரைகள்"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        lateinit var list: RecyclerView
        waitFor("the book list") {
            list = activity.findViewById(R.id.articles_home_list)
            // Waits for both the adapter's count and the laid-out children, since the list fills
            // from a request answered on another thread and getChildAt needs rows laid out.
            list.adapter?.itemCount == 2 && list.childCount == 2
        }
        assertEquals(listOf("நீதிக் கதைகள்", "கவின் அமுதன்"), texts(list.getChildAt(0)).take(2))
        assertEquals(listOf("தெனாலிராமன் கதைகள்", "இளமதி"), texts(list.getChildAt(1)).take(2))
    }
}
