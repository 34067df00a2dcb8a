package com.sylanix.apps.tamil.pancha.articles.models

import com.sylanix.apps.tamil.pancha.ArticleType
import org.json.JSONObject

/** One article row: its type and the article's "id", "title", "short_desc" and "thumbnail_url". */
class ArticlesData(val type: ArticleType) {
    var data = JSONObject()
}
