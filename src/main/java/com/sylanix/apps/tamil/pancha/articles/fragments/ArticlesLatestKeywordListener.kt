/*
 * Search callback for ArticlesLatestFragment: given the typed keyword, it starts
 * ArticlesListActivity with TYPE set to the value of ArticleType.Type8, through that fragment's
 * startActivityForResult launcher.
 */
package com.sylanix.apps.tamil.pancha.articles.fragments

import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.sylanix.apps.tamil.pancha.ArticleType
import com.sylanix.apps.tamil.pancha.articles.ArticlesListActivity

class ArticlesLatestKeywordListener(
    private val fragment: ArticlesLatestFragment,
    private val activity: FragmentActivity
) :
    (String) -> Unit {
    override fun invoke(keyword: String) {
        val intent = Intent(activity, ArticlesListActivity::class.java)
        intent.putExtra("KEYWORD", keyword)
        intent.putExtra("TYPE", ArticleType.Type8.value)
        fragment.startActivityForResult.launch(intent)
    }
}
