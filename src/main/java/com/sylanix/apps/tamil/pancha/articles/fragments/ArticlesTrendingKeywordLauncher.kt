/*
 * Takes a search keyword and opens ArticlesListActivity in keyword mode (Type8) through the given
 * ArticlesTrendingFragment's result launcher, so the return runs that fragment's result callback.
 */
package com.sylanix.apps.tamil.pancha.articles.fragments

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.sylanix.apps.tamil.pancha.ArticleType
import com.sylanix.apps.tamil.pancha.articles.ArticlesListActivity

internal class ArticlesTrendingKeywordLauncher(
    private val fragment: ArticlesTrendingFragment,
    private val activity: FragmentActivity
) : (String) -> Unit {
    override fun invoke(keyword: String) {
        val intent =
            Intent(activity, ArticlesListActivity::class.java).apply {
                putExtra("KEYWORD", keyword)
                putExtra("TYPE", ArticleType.Type8.value)
            }
        fragment.startActivityForResult.launch(intent)
    }
}
