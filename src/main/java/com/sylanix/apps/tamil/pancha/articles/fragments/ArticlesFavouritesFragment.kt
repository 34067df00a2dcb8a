/*
 * Shows the saved favourite articles in a list and offers a keyword search. On every start it
 * rebuilds the list from the application's favourite strings, turning each one into an
 * ArticlesData record for ArticlesHomeAdapter. The list stays hidden when there are no favourites
 * or none of them could be turned into a record. A search from the dialog and a tap on an article
 * both open a screen through the same result launcher, so returning from either asks
 * LaunchActivity to show an article ad.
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
import com.sylanix.apps.tamil.pancha.articles.ArticleViewActivity
import com.sylanix.apps.tamil.pancha.articles.ArticlesListActivity
import com.sylanix.apps.tamil.pancha.articles.delegates.ArticleHomeDelegate
import com.sylanix.apps.tamil.pancha.articles.delegates.MediaPlayerDelegate
import com.sylanix.apps.tamil.pancha.articles.models.ArticlesData
import com.sylanix.apps.tamil.pancha.articles.views.ArticlesHomeAdapter
import com.sylanix.apps.tamil.pancha.dialog.SearchDialog

import org.json.JSONObject

class ArticlesFavouritesFragment:Fragment(), ArticleHomeDelegate, MediaPlayerDelegate {

    companion object {
        fun newInstance() = ArticlesFavouritesFragment()
    }

    private lateinit var rootView: View
    private lateinit var app:ReaderApplication
    private lateinit var articles_favourites_list: RecyclerView
    private lateinit var fragment_category_article_search_btn: ImageView
    var isPaused:Boolean = false

    /**
     * Registered when the object is built, because the result API needs registration before the
     * fragment is created. The callback ignores the result, and its cast needs the host to be a
     * LaunchActivity.
     */
    val startActivityForResult: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult())
    { result ->
        (activity as LaunchActivity).showArticleAd()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_articles_favourites, container, false)
        articles_favourites_list = rootView.findViewById<RecyclerView>(R.id.articles_favourites_list)
        fragment_category_article_search_btn = rootView.findViewById<ImageView>(R.id.fragment_category_article_search_btn)
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // The app field and the click listener are set only inside this check, so they stay unset
        // while the fragment has no activity.
        if(activity != null) {
            val activity = activity as FragmentActivity
            app = activity.application as ReaderApplication
            fragment_category_article_search_btn.setOnClickListener {
                val dialog = SearchDialog(activity)
                dialog.show()
                // The lambda gets the keyword the user typed and opens ArticlesListActivity with
                // TYPE set to the value of ArticleType.Type8.
                dialog.setDialog("தங்கள் தேடுதல் வார்த்தையை ஆங்கிலத்தில் தரவும்", "India"){
                        keyword->
                    val intent = Intent(activity, ArticlesListActivity::class.java)
                    intent.putExtra("KEYWORD", keyword)
                    intent.putExtra("TYPE", ArticleType.Type8.value)
                    startActivityForResult.launch(intent)
                }
            }
            // With no favourites, the list is hidden.
            articles_favourites_list.visibility = View.GONE
            // An empty favourites collection skips parsing, so the list keeps the GONE set just
            // above.
            if (app.favoriteArticles.isNotEmpty()) {
                val jsonArray = convertFavouritesToJSON()
                // This can still be empty when every entry is blank or when ArticleType.of returns
                // null for Type11.
                if (jsonArray.isNotEmpty()) {
                    // A new adapter is made on each start, so favourites changed while the
                    // fragment was stopped show up. The fragment serves as both delegates.
                    articles_favourites_list.adapter = ArticlesHomeAdapter(
                        app,
                        jsonArray,
                        activity,
                        this,
                        this
                    )
                    articles_favourites_list.visibility = View.VISIBLE
                }
            }
        }
    }

    // Each favourite is stored as "id~~title~~short_desc~~thumbnail_url"
    private fun convertFavouritesToJSON(): List<ArticlesData> {
        val favouritesArrayList:ArrayList<ArticlesData> = arrayListOf()
        for(i in 0 until app.favoriteArticles.size) {
            // Blank entries are skipped. Any other entry needs at least four "~~"-separated parts
            // and a numeric first part.
            if(app.favoriteArticles.elementAt(i).isNotEmpty()) {
                // For example, "42~~Title~~Desc~~thumb" splits into ["42", "Title", "Desc",
                // "thumb"], which gives id 42. A "~~" inside a field would shift the later fields.
                val favouritesArray =
                    app.favoriteArticles.elementAt(i).split("~~")
                val articleJson = JSONObject()
                articleJson.put("id", favouritesArray[0].toInt())
                articleJson.put("title", favouritesArray[1])
                articleJson.put("short_desc", favouritesArray[2])
                articleJson.put("thumbnail_url", favouritesArray[3])
                // If ArticleType.of returns null, the entry is left out of the result.
                ArticleType.of(ArticleType.Type11.value)?.let { type ->
                    val articlesData = ArticlesData(type)
                    articlesData.data = articleJson
                    favouritesArrayList.add(articlesData)
                }
            }
        }
        return favouritesArrayList
    }

    override fun articleClicked(id: Int, searchString: String, type: ArticleType) {
        // Only the article id is put in the intent. Because the shared launcher opens it,
        // returning from the article also shows the ad.
        val intent = Intent(activity, ArticleViewActivity::class.java)
        intent.putExtra("ARTICLE_ID", id)
        startActivityForResult.launch(intent)
    }

    override fun onPlay(position: Int, playOrPauseButtonImageView: ImageView) {
    }

    override fun onPause() {
        super.onPause()
        // Stays true between onPause and onResume.
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
    }
}
