/*
 * Callbacks that article lists use to hand an article tap or a play tap back to their host.
 */
package com.sylanix.apps.tamil.pancha.articles.delegates

import android.widget.ImageView
import com.sylanix.apps.tamil.pancha.ArticleType

interface ArticleHomeDelegate {
    fun articleClicked(id: Int, searchString: String, type: ArticleType)
}

interface MediaPlayerDelegate {
    fun onPlay(position: Int, playOrPauseButtonImageView: ImageView)
}
