/*
 * Base for the article feed tabs: each subclass picks a feed name, which becomes the last path
 * segment of the request, and a listener for the search dialog's keyword. onCreateView wires the
 * search button and fetches the feed. On an HTTP 200 answer it fills the list with an
 * ArticlesHomeAdapter whose tap delegate is the parent fragment and whose play delegate is this
 * fragment. onStart clears ReaderApplication's articleViewed flag, which the article screens set.
 * The hosting activity must be LaunchActivity, because the result launcher's callback casts to it.
 */
package com.sylanix.apps.tamil.pancha.articles.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.sylanix.apps.tamil.pancha.LaunchActivity
import com.sylanix.apps.tamil.pancha.R
import com.sylanix.apps.tamil.pancha.ReaderApplication
import com.sylanix.apps.tamil.pancha.articles.delegates.ArticleHomeDelegate
import com.sylanix.apps.tamil.pancha.articles.delegates.MediaPlayerDelegate
import com.sylanix.apps.tamil.pancha.articles.views.ArticlesHomeAdapter
import com.sylanix.apps.tamil.pancha.dialog.SearchDialog
import com.sylanix.apps.tamil.pancha.httpGetJSON
import java.net.HttpURLConnection

/**
 * An article feed of the articles tab (Home, Trending, New): fetches /articles/[feed] and lists it;
 * a tapped row goes to the parent CategoryFragment. Its search button opens the search dialog with
 * the feed's keyword listener.
 */
abstract class ArticlesFeedFragment(private val feed: String) : Fragment(), MediaPlayerDelegate {

    private lateinit var rootView: View

    /** Every return from a screen opened here shows an article ad. */
    val startActivityForResult: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        (activity as LaunchActivity).showArticleAd()
    }

    /**
     * Called on each search tap, so each dialog gets a fresh listener bound to the current
     * activity.
     */
    abstract fun keywordListener(activity: FragmentActivity): (String) -> Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_articles_favourites, container, false)
        // Without an attached activity, the layout is returned empty and nothing is fetched.
        val activity = activity ?: return rootView
        rootView.findViewById<ImageView>(R.id.fragment_category_article_search_btn).setOnClickListener {
            val dialog = SearchDialog(activity)
            dialog.show()
            dialog.setDialog("தங்கள் தேடுதல் வார்த்தையை ஆங்கிலத்தில் தரவும்", "India", keywordListener(activity))
        }
        httpGetJSON(activity, "http://api.publisher.example/articles/$feed") { success, code, json, _ ->
            if (view == null || !success || code != HttpURLConnection.HTTP_OK || json == null) return@httpGetJSON
            val list = rootView.findViewById<RecyclerView>(R.id.articles_favourites_list)
            list.adapter = ArticlesHomeAdapter(activity.application as ReaderApplication, ArticlesHomeAdapter.articlesOf(json),
                activity, parentFragment as ArticleHomeDelegate, this)
            list.visibility = View.VISIBLE
        }
        return rootView
    }

    override fun onStart() {
        super.onStart()
        (activity?.application as? ReaderApplication)?.setArticleViewed(false)
    }

    /** No article row plays audio. */
    override fun onPlay(position: Int, playOrPauseButtonImageView: ImageView) {
    }
}

/**
 * Each subclass fixes the feed name passed to the base constructor: home here, with trending and
 * latest below.
 */
class ArticlesHomeFragment : ArticlesFeedFragment("home") {
    override fun keywordListener(activity: FragmentActivity) = ArticlesHomeKeywordListener(this, activity)

    companion object {
        fun newInstance() = ArticlesHomeFragment()
    }
}

class ArticlesTrendingFragment : ArticlesFeedFragment("trending") {
    override fun keywordListener(activity: FragmentActivity): (String) -> Unit = ArticlesTrendingKeywordLauncher(this, activity)
}

class ArticlesLatestFragment : ArticlesFeedFragment("latest") {
    override fun keywordListener(activity: FragmentActivity) = ArticlesLatestKeywordListener(this, activity)
}
