/*
 * Loads one article by the ARTICLE_ID extra, which is 0 when absent, and shows its title, content
 * and thumbnail, or a check-internet message when the fetch fails. It sets the articleViewed flag
 * on ReaderApplication, which ArticlesFeedFragment clears again in onStart. The favourite button
 * toggles the article's "~~"-joined entry in the favourites set that ReaderApplication keeps.
 */
package com.sylanix.apps.tamil.pancha.articles

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sylanix.apps.tamil.pancha.R
import com.sylanix.apps.tamil.pancha.ReaderApplication
import com.sylanix.apps.tamil.pancha.httpGetJSON
import com.sylanix.apps.tamil.pancha.showImage

/** One article (ARTICLE_ID), with a button that adds it to or removes it from the favourites. */
class ArticleViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_view)
        val app = application as ReaderApplication
        app.setArticleViewed(true)
        val content = findViewById<TextView>(R.id.article_content)
        content.setText(R.string.please_wait)
        val favouriteButton = findViewById<Button>(R.id.article_favourite_btn)
        httpGetJSON("http://api.publisher.example/articles/view?id=${intent.getIntExtra("ARTICLE_ID", 0)}") { success, _, json, _ ->
            if (!success || json == null) {
                content.setText(R.string.check_internet_message)
                return@httpGetJSON
            }
            findViewById<TextView>(R.id.article_title).text = json.getString("title")
            content.text = json.getString("content")
            showImage(json.getString("thumbnail_url"), findViewById<ImageView>(R.id.article_thumbnail))
            // Stored as "id~~title~~short_desc~~thumbnail_url", the form the Favourites tab reads.
            val entry = listOf("id", "title", "short_desc", "thumbnail_url").joinToString("~~") { json.getString(it) }
            // Reads the stored set again each time, so the label follows any change made since.
            fun showState() {
                favouriteButton.text = if (entry in app.favoriteArticles) "Remove from favourites" else "Add to favourites"
            }
            showState()
            favouriteButton.setOnClickListener {
                val favourites = app.favoriteArticles
                // remove returns false when the entry is absent, so one tap removes a saved
                // article and adds one that is not saved.
                if (!favourites.remove(entry)) favourites.add(entry)
                // Writes the whole changed copy back, since changing the copy alone does not
                // persist anything.
                app.favoriteArticles = favourites
                showState()
            }
        }
    }
}
