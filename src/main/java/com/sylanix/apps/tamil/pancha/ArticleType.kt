package com.sylanix.apps.tamil.pancha

/** Kinds of article entries: 6 tag, 7 category, 8 keyword, 13 author lists; 11 an article. */
enum class ArticleType(val value: Int) {
    Type6(6), Type7(7), Type8(8), Type11(11), Type13(13), Type14(14);

    companion object {
        fun of(value: Int): ArticleType? = values().firstOrNull { it.value == value }
    }
}
