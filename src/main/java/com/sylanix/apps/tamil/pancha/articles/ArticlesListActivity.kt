/*
 * Lists the articles that match the TYPE, CATEGORY_ID and KEYWORD extras, which are sent as query
 * parameters to the articles list endpoint and shown in an ArticlesHomeAdapter. The activity is
 * itself the adapter's click delegate and play delegate. TYPE defaults to Type7's value, the id to
 * 0 and the keyword to an empty string, so all three parameters are always sent. A tap opens
 * ArticleViewActivity on the article's id, and onPlay does nothing.
 */
package com.sylanix.apps.tamil.pancha.articles

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.sylanix.apps.tamil.pancha.ArticleType
import com.sylanix.apps.tamil.pancha.R
import com.sylanix.apps.tamil.pancha.ReaderApplication
import com.sylanix.apps.tamil.pancha.articles.delegates.ArticleHomeDelegate
import com.sylanix.apps.tamil.pancha.articles.delegates.MediaPlayerDelegate
import com.sylanix.apps.tamil.pancha.articles.views.ArticlesHomeAdapter
import com.sylanix.apps.tamil.pancha.httpGetJSON

/** The articles of a tag, category or author (TYPE with CATEGORY_ID), or of a keyword (KEYWORD). */
class ArticlesListActivity : AppCompatActivity(), ArticleHomeDelegate, MediaPlayerDelegate {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_bookmark)
        val app = application as ReaderApplication
        app.setArticleViewed(true)
        val empty = findViewById<TextView>(R.id.bookmarks_not_available_text)
        val type = intent.getIntExtra("TYPE", ArticleType.Type7.value)
        val url = Uri.parse("http://api.publisher.example/articles/list").buildUpon()
            .appendQueryParameter("type", type.toString())
            .appendQueryParameter("id", intent.getIntExtra("CATEGORY_ID", 0).toString())
            .appendQueryParameter("keyword", intent.getStringExtra("KEYWORD") ?: "")
            .build().toString()
        httpGetJSON(url) { success, _, json, _ ->
            val articles = if (success && json != null) ArticlesHomeAdapter.articlesOf(json) else emptyList()
            // The text covers both cases: a successful but empty answer says there are no
            // articles, and a failure asks the user to check the connection. Visibility then
            // depends only on whether the list is empty.
            empty.text = if (success) "No articles" else getString(R.string.check_internet_message)
            empty.visibility = if (articles.isEmpty()) View.VISIBLE else View.GONE
            findViewById<RecyclerView>(R.id.bookmarks_list_view).adapter = ArticlesHomeAdapter(app, articles, this, this, this)
        }
    }

    override fun articleClicked(id: Int, searchString: String, type: ArticleType) {
        startActivity(Intent(this, ArticleViewActivity::class.java).putExtra("ARTICLE_ID", id))
    }

    override fun onPlay(position: Int, playOrPauseButtonImageView: ImageView) {
    }
}
