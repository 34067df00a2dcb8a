/*
 * Shows a list of article categories fetched as JSON, where each row shows a category image and
 * opens the article list for that category when tapped, with a search button that opens the same
 * list for a keyword. onCreateView inflates the layout, wires the search button and starts the
 * fetch. The callback fills the shared categories list, then installs an adapter through
 * showCategories. The adapter and every view holder read that same list by position. Search and
 * category launches share one result launcher, whose callback asks the host LaunchActivity to show
 * an article ad when the user returns.
 */
package com.sylanix.apps.tamil.pancha.articles.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.sylanix.apps.tamil.pancha.ArticleType
import com.sylanix.apps.tamil.pancha.LaunchActivity
import com.sylanix.apps.tamil.pancha.R
import com.sylanix.apps.tamil.pancha.ReaderApplication
import com.sylanix.apps.tamil.pancha.articles.ArticlesListActivity
import com.sylanix.apps.tamil.pancha.dialog.SearchDialog
import com.sylanix.apps.tamil.pancha.httpGetJSON
import com.sylanix.apps.tamil.pancha.showImage
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection

class ArticlesCategoriesFragment : Fragment() {

    private lateinit var rootView: View

    private var categoryClick: ((Int) -> Unit)? = null
    private var categories: MutableList<Pair<Int, String>> = mutableListOf()

    private lateinit var app: ReaderApplication
    var isPaused = false

    private lateinit var fragment_articles_categories_list: RecyclerView
    private lateinit var fragment_category_article_search_btn: ImageView

    /**
     * Registered as a property initializer so the launcher exists before the fragment is created,
     * as registerForActivityResult requires; the callback casts the host to LaunchActivity, so the
     * fragment expects that host.
     */
    val startActivityForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        (activity as LaunchActivity).showArticleAd()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_articles_categories_title, container, false)
        fragment_articles_categories_list = rootView.findViewById(R.id.fragment_articles_categories_list)
        fragment_category_article_search_btn = rootView.findViewById(R.id.fragment_category_article_search_btn)

        // The application, the search listener and the fetch are set up only when an activity is
        // attached; onStart relies on app having been set here.
        activity?.let { activity ->
            app = activity.application as ReaderApplication
            // Reset so that a recreated view starts from an empty list instead of appending the
            // fetched categories a second time.
            categories = mutableListOf()
            fragment_category_article_search_btn.setOnClickListener {
                val searchDialog = SearchDialog(activity)
                searchDialog.show()
                searchDialog.setDialog("தங்கள் தேடுதல் வார்த்தையை ஆங்கிலத்தில் தரவும்", "India") { keyword ->
                    val intent = Intent(activity, ArticlesListActivity::class.java)
                    intent.putExtra("KEYWORD", keyword)
                    // Keyword searches use the Type8 type with a KEYWORD extra, while category
                    // taps use Type7 with CATEGORY_ID; both open ArticlesListActivity through the
                    // shared launcher.
                    intent.putExtra("TYPE", ArticleType.Type8.value)
                    startActivityForResult.launch(intent)
                }
            }


            httpGetJSON(
                activity,
                "http://api.publisher.example/articles/categories"
            ) { success: Boolean, code: Int, response: JSONObject?, arrResponse: JSONArray? ->

                if (view == null) {
                    // The reply can arrive after the view is destroyed; returning here keeps a
                    // late callback from building an adapter.
                    return@httpGetJSON
                }
                // Only an HTTP 200 with a non-empty object is used; otherwise the list stays empty
                // and no adapter is set. The array form of the reply is ignored.
                if (success && code == HttpURLConnection.HTTP_OK && response != null && response.length() > 0) {

                    // Each element needs an int "id" and a string "desc", so
                    // {"categories":[{"id":3,"desc":"x"}]} adds Pair(3, "x"); a missing key makes
                    // org.json throw a JSONException.
                    response.getJSONArray("categories").let { categories ->
                        for (i in 0 until categories.length()) {
                            // this.categories names the fragment field, because the lambda
                            // parameter categories shadows it.
                            this.categories.add(
                                Pair(
                                    categories.getJSONObject(i).getInt("id"),
                                    categories.getJSONObject(i).getString("desc")
                                )
                            )
                        }
                    }

                    // The adapter is set once, after every item is added, so no change
                    // notifications are needed.
                    showCategories(activity)
                }

            }
        }

        return rootView
    }

    override fun onStart() {
        super.onStart()

        app.setArticleViewed(false)
    }

    private fun showCategories(activity: FragmentActivity) {
        // Each call replaces the adapter with a new anonymous one that keeps no copy of the list
        // and reads the fragment's categories directly.
        fragment_articles_categories_list.adapter = object : RecyclerView.Adapter<ArticlesCategoriesViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticlesCategoriesViewHolder {
                return ArticlesCategoriesViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.view_article_category,
                        parent,
                        false
                    ),
                    categories,
                    startActivityForResult,
                    activity
                )
            }

            override fun onBindViewHolder(holder: ArticlesCategoriesViewHolder, position: Int) {
                // Only the id is bound, and it selects the row image; desc is not shown by this
                // adapter.
                holder.setCategoryTitle(categories[position].first, activity)
            }

            override fun getItemCount(): Int {
                return categories.size
            }
        }
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
    }

    companion object {
        fun newInstance(categoryClick: (Int) -> Unit) = ArticlesCategoriesFragment().apply {
            this.categoryClick = categoryClick
        }
    }

    /**
     * The holder shares the adapter's list, so a click looks up the category by adapterPosition at
     * click time. For example, a tap on the third row reads categories[2].first.
     */
    private class ArticlesCategoriesViewHolder(
        rootView: View,
        categories: MutableList<Pair<Int, String>>,
        startActivityForResult: ActivityResultLauncher<Intent>,
        activity: FragmentActivity
    ) :
        RecyclerView.ViewHolder(rootView) {
        lateinit var imageView: ImageView

        init {
            imageView = rootView.findViewById(R.id.view_article_category_img)
            rootView.setOnClickListener {
                val intent = Intent(activity, ArticlesListActivity::class.java)
                intent.putExtra("CATEGORY_ID", categories[adapterPosition].first)
                intent.putExtra("TYPE", ArticleType.Type7.value)
                startActivityForResult.launch(intent)
            }
        }

        fun setCategoryTitle(id: Int, activity: FragmentActivity) {
            // The image URL is built from the id alone, so id 12 loads category_12.png.
            val url = "https://cdn.publisher.example/articles/ta/CategoryImages/category_${id}.png"
            showImage(
                activity,
                url,
                imageView
            )
        }
    }
}
