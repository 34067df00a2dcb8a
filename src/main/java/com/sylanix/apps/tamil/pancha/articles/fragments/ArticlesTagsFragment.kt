/*
 * Fetches the article tag list over HTTP, lays the tags out as rows of up to three text views
 * sized to the screen width, and opens ArticlesListActivity when a tag is tapped or a search
 * keyword is entered. onCreateView wires the search button and starts the request. Its callback
 * copies each tag's name and id into parallel arrays, which showTags groups through divideTags
 * before inflating one row layout per group. Both ways of opening the list go through
 * startActivityForResult, whose callback asks the host LaunchActivity to show an ad on return.
 */
package com.sylanix.apps.tamil.pancha.articles.fragments

import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.sylanix.apps.tamil.pancha.ArticleType
import com.sylanix.apps.tamil.pancha.LaunchActivity
import com.sylanix.apps.tamil.pancha.R
import com.sylanix.apps.tamil.pancha.ReaderApplication
import com.sylanix.apps.tamil.pancha.articles.ArticlesListActivity
import com.sylanix.apps.tamil.pancha.dialog.SearchDialog
import com.sylanix.apps.tamil.pancha.httpGetJSON
import java.net.HttpURLConnection

class ArticlesTagsFragment : Fragment() {

    private lateinit var rootView: View
    private lateinit var article_view_root_layout: LinearLayout
    private lateinit var fragment_category_article_search_btn: ImageView
    private lateinit var app: ReaderApplication
    /**
     * Public flag that is set true in onPause and false in onResume, so it reflects whether the
     * fragment is currently paused.
     */
    var isPaused = false

    companion object {
        fun newInstance() = ArticlesTagsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_articles_tags, container, false)
        fragment_category_article_search_btn = rootView.findViewById(R.id.fragment_category_article_search_btn)
        article_view_root_layout = rootView.findViewById(R.id.article_view_root_layout)
        // The application reference, the search listener and the tag request are set up only when
        // a host activity is attached at this point.
        activity?.let { activity ->
            app = activity.application as ReaderApplication
            fragment_category_article_search_btn.setOnClickListener {
                val searchDialog = SearchDialog(activity)
                searchDialog.show()
                // The callback receives the keyword entered in the dialog and opens the list in
                // keyword mode (Type8) rather than category mode.
                searchDialog.setDialog(
                    "தங்கள் தேடுதல் வார்த்தையை ஆங்கிலத்தில் தரவும்",
                    "India"
                ) { keyword ->
                    val intent =
                        Intent(activity, ArticlesListActivity::class.java).apply {
                            putExtra("KEYWORD", keyword)
                            putExtra("TYPE", ArticleType.Type8.value)
                        }
                    // Going through the registered launcher instead of startActivity makes the
                    // return from the list trigger the ad callback.
                    startActivityForResult.launch(intent)
                }
            }
            // Collects an id, name and description triple for each parsed tag.
            val tags = ArrayList<Triple<Int, String, String>>()
            // The response must be an object whose "tags" array holds items with "id", "name" and
            // "desc". Nothing is drawn if the view is gone, the request fails, or the body is
            // empty.
            activity.httpGetJSON("http://api.tags.example/articles/tags") { success, responseCode, response, jsonArray ->
                if (view != null && success && responseCode == HttpURLConnection.HTTP_OK && response != null && response.length() > 0) {

                    // With org.json, a missing "tags" key or a missing "id" or "name" field throws
                    // JSONException here instead of returning null.
                    val allItems = response.getJSONArray("tags")
                    // Index j in both arrays refers to the same tag, and divideTags relies on that
                    // pairing to keep names and ids aligned.
                    val allItemsList = Array(allItems.length()) { "" }
                    val allItemsListIds = Array(allItems.length()) { 0 }
                    for (j in 0 until allItems.length()) {
                        tags.add(
                            Triple(
                                allItems.getJSONObject(j).getInt("id"),
                                allItems.getJSONObject(j).getString("name"),
                                allItems.getJSONObject(j).getString("desc")
                            )
                        )
                        allItemsList[j] = allItems.getJSONObject(j).getString("name")
                        allItemsListIds[j] = allItems.getJSONObject(j).getInt("id")
                    }
                    // Each call appends new rows and never clears rows that are already in the
                    // layout.
                    showTags(allItemsList, allItemsListIds)
                }
            }
        }
        return rootView
    }

    override fun onStart() {
        super.onStart()
        app.setArticleViewed(false)
    }

    /**
     * For each group, a slot's text view is made visible and given a click listener only when its
     * name is non-empty, so the filler slots keep the visibility set in the row layout.
     */
    private fun showTags(allitems: Array<String>, allItemsIds: Array<Int>) {
        val dividedTags = divideTags(allitems, allItemsIds)
        for (i in dividedTags.indices) {
            val tmpLayout = layoutInflater.inflate(
                R.layout.view_article_view_tag3,
                article_view_root_layout,
                false
            )
            val articleTag1 = tmpLayout.findViewById<TextView>(R.id.view_article_tag1_txt)
            val articleTag2 = tmpLayout.findViewById<TextView>(R.id.view_article_tag2_txt)
            val articleTag3 = tmpLayout.findViewById<TextView>(R.id.view_article_tag3_txt)

            if (dividedTags[i].first.first.isNotEmpty()) {
                articleTag1.visibility = View.VISIBLE
                articleTag1.text = dividedTags[i].first.first
                // The tag id is stored on the view and cast back to Int on click, so the -1 filler
                // ids never reach tagClicked.
                articleTag1.tag = dividedTags[i].second.first
                articleTag1.setOnClickListener {
                    tagClicked(articleTag1.tag as Int)
                }
            }
            if (dividedTags[i].first.second.isNotEmpty()) {
                articleTag2.visibility = View.VISIBLE
                articleTag2.text = dividedTags[i].first.second
                articleTag2.tag = dividedTags[i].second.second
                articleTag2.setOnClickListener {
                    tagClicked(articleTag2.tag as Int)
                }
            }
            if (dividedTags[i].first.third.isNotEmpty()) {
                articleTag3.visibility = View.VISIBLE
                articleTag3.text = dividedTags[i].first.third
                articleTag3.tag = dividedTags[i].second.third
                articleTag3.setOnClickListener {
                    tagClicked(articleTag3.tag as Int)
                }
            }
            article_view_root_layout.addView(tmpLayout)
        }
    }

    /**
     * Initialised as a property, so registration happens while the fragment is being constructed,
     * before it is created. The callback ignores the result and its code, and runs showArticleAd
     * on every return.
     */
    val startActivityForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        (activity as LaunchActivity).showArticleAd()
    }

    /**
     * Opens the list in category mode (Type6) for the tapped tag's id.
     */
    private fun tagClicked(id: Int) {
        val intent =
            Intent(activity, ArticlesListActivity::class.java).apply {
                putExtra("CATEGORY_ID", id)
                putExtra("TYPE", ArticleType.Type6.value)
            }
        startActivityForResult.launch(intent)
    }

    // Groups the tags into rows of up to three that fit within the screen width
    private fun divideTags(tags: Array<String>, tagIds: Array<Int>): List<Pair<Triple<String, String, String>, Triple<Int, Int, Int>>> {
        var dividedTags = ArrayList<Pair<Triple<String, String, String>, Triple<Int, Int, Int>>>()
        var displayMetrics = DisplayMetrics()

        // From API level R the metrics come from the activity's display, and older versions read
        // them from the window manager's default display.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            activity?.display?.getRealMetrics(displayMetrics)
        }else{
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        }

        // Example: 1080 px at scaledDensity 3 gives 360. The 24 dp padding at density 3 is 72 px,
        // or 24 in the same units, leaving 336. Tags measuring 80, 90 and 100 (270 in total) share
        // one row.
        val screenWidthDp = displayMetrics.widthPixels / resources.displayMetrics.scaledDensity
        val screenPadding =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                24F,
                resources.displayMetrics
            ) / resources.displayMetrics.scaledDensity
        val stringPaint = Paint()
        // measureText widths at this size are compared directly with the available width computed
        // above.
        stringPaint.textSize = 18F
        var index = 0
        // The grouping is greedy: three tags if they fit together, otherwise two, otherwise one.
        // Each pass consumes at least one tag, so the loop always ends. Example: widths 200, 150
        // and 100 against 336 fail as three (450) and as two (350), so 200 sits alone and the next
        // pass starts at 150.
        while (index < tags.size) {
            // Only lookahead indices that exist are read, because each branch reads past index
            // only when enough tags remain.
            var remainingTags = tags.size - index
            stringPaint.textSize = 18F
            if(remainingTags >= 3){
                if ((stringPaint.measureText(tags[index]) +
                            stringPaint.measureText(tags[index + 1]) +
                            stringPaint.measureText(tags[index + 2])) <
                    (screenWidthDp - screenPadding)) {
                    dividedTags.add(Pair(
                        Triple(tags[index], tags[index + 1], tags[index + 2]),
                        Triple(tagIds[index], tagIds[index + 1], tagIds[index + 2])
                    ))
                    index += 3
                }else if ((stringPaint.measureText(tags[index]) +
                            stringPaint.measureText(tags[index + 1])) <
                    (screenWidthDp - screenPadding)){
                    dividedTags.add(Pair(
                        Triple(tags[index], tags[index + 1], ""),
                        Triple(tagIds[index], tagIds[index + 1], -1)
                    ))
                    index += 2
                }else{
                    // A tag too wide to share a row still gets a row of its own, and empty names
                    // with -1 ids fill the unused slots.
                    dividedTags.add(Pair(Triple(tags[index], "", ""), Triple(tagIds[index], -1, -1)))
                    index += 1
                }
            }else if(remainingTags == 2){
                if ((stringPaint.measureText(tags[index]) +
                            stringPaint.measureText(tags[index + 1])) <
                    (screenWidthDp - screenPadding)) {
                    dividedTags.add(Pair(
                        Triple(tags[index], tags[index + 1], ""),
                        Triple(tagIds[index], tagIds[index + 1], -1)
                    ))
                    index += 2
                }else{
                    dividedTags.add(Pair(Triple(tags[index], "", ""), Triple(tagIds[index], -1, -1)))
                    index += 1
                }
            }else if(remainingTags == 1){
                // A final leftover tag is never measured and always takes a row alone.
                dividedTags.add(Pair(Triple(tags[index], "", ""), Triple(tagIds[index], -1, -1)))
                index += 1
            }
        }
        return dividedTags
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
    }

}
