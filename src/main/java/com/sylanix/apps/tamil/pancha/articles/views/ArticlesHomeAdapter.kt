/*
 * Binds ArticlesData rows to the article item layout and builds those rows from a JSON answer.
 * Each row shows the title, short description and thumbnail, left blank when a field is missing,
 * while a tap needs the row's "id" and passes it with the row's type. articlesOf turns every
 * element of the answer's articles array into a Type11 row that holds the element as its data.
 */
package com.sylanix.apps.tamil.pancha.articles.views

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylanix.apps.tamil.pancha.ArticleType
import com.sylanix.apps.tamil.pancha.R
import com.sylanix.apps.tamil.pancha.ReaderApplication
import com.sylanix.apps.tamil.pancha.articles.delegates.ArticleHomeDelegate
import com.sylanix.apps.tamil.pancha.articles.delegates.MediaPlayerDelegate
import com.sylanix.apps.tamil.pancha.articles.models.ArticlesData
import com.sylanix.apps.tamil.pancha.showImage
import org.json.JSONObject

/**
 * One row per article; a tap hands the article's id and type to [delegate]. No row plays audio, so
 * [mediaPlayerDelegate] is never called.
 */
class ArticlesHomeAdapter(
    private val app: ReaderApplication,
    private val articles: List<ArticlesData>,
    private val activity: Activity,
    private val delegate: ArticleHomeDelegate,
    private val mediaPlayerDelegate: MediaPlayerDelegate
) : RecyclerView.Adapter<ArticlesHomeAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.article_item_thumbnail)
        val title: TextView = view.findViewById(R.id.article_item_title)
        val desc: TextView = view.findViewById(R.id.article_item_desc)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // The listener is set once per holder and looks up the row at tap time through
        // adapterPosition, so a recycled holder always opens the row it now shows.
        val holder = Holder(LayoutInflater.from(activity).inflate(R.layout.view_article_item, parent, false))
        holder.itemView.setOnClickListener {
            // adapterPosition is NO_POSITION (-1) while a row is being removed or rebound, and
            // getOrNull then ignores the tap.
            val article = articles.getOrNull(holder.adapterPosition) ?: return@setOnClickListener
            delegate.articleClicked(article.data.getInt("id"), "", article.type)
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = articles[position].data
        holder.title.text = data.optString("title")
        holder.desc.text = data.optString("short_desc")
        showImage(activity, data.optString("thumbnail_url"), holder.thumbnail)
    }

    override fun getItemCount() = articles.size

    companion object {
        /** The rows of an {"articles": [...]} answer, each an article (Type11). */
        fun articlesOf(json: JSONObject): List<ArticlesData> {
            val list = json.getJSONArray("articles")
            // Throws if the answer has no articles array; an empty array gives an empty list.
            return (0 until list.length()).map { i -> ArticlesData(ArticleType.Type11).apply { data = list.getJSONObject(i) } }
        }
    }
}
