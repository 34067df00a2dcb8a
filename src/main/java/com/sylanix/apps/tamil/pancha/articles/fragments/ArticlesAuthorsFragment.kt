/*
 * Fetches the author list and shows each author's name in a plain one-line row, hiding the search
 * button that this shared layout has. A tap calls articleClicked on the parent fragment with the
 * author's id, an empty search string and Type13. The list stays hidden if the fetch fails or if
 * the view is gone by the time the answer arrives.
 */
package com.sylanix.apps.tamil.pancha.articles.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.sylanix.apps.tamil.pancha.ArticleType
import com.sylanix.apps.tamil.pancha.R
import com.sylanix.apps.tamil.pancha.articles.delegates.ArticleHomeDelegate
import com.sylanix.apps.tamil.pancha.httpGetJSON

/** The article authors; a tap lists the author's articles through the parent CategoryFragment. */
class ArticlesAuthorsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_articles_favourites, container, false)
        rootView.findViewById<View>(R.id.fragment_category_article_search_btn).visibility = View.GONE
        // Without an attached activity, nothing is fetched and the empty layout is returned.
        val activity = activity ?: return rootView
        httpGetJSON(activity, "http://api.publisher.example/articles/authors") { success, _, json, _ ->
            if (!success || json == null || view == null) return@httpGetJSON
            val authors = json.getJSONArray("authors")
            val list = rootView.findViewById<RecyclerView>(R.id.articles_favourites_list)
            list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                    LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val author = authors.getJSONObject(position)
                    (holder.itemView as TextView).text = author.getString("name")
                    // The parent fragment must implement ArticleHomeDelegate, because the cast
                    // throws otherwise.
                    holder.itemView.setOnClickListener {
                        (parentFragment as ArticleHomeDelegate).articleClicked(author.getInt("id"), "", ArticleType.Type13)
                    }
                }

                override fun getItemCount() = authors.length()
            }
            list.visibility = View.VISIBLE
        }
        return rootView
    }
}
