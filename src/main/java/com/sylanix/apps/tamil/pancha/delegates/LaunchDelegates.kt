/*
 * Callbacks for the launch screen: a tab refresh by index, taps on a book row or its read or
 * listen button, and promo taps.
 */
package com.sylanix.apps.tamil.pancha.delegates

import com.sylanix.apps.tamil.pancha.data.CategoryData

interface LaunchRefreshDelegate {
    fun refreshLaunch(tabIndex: Int)
}

interface LaunchBookDelegate {
    fun bookClicked(category: CategoryData, position: Int)
    fun readBookClicked(category: CategoryData, position: Int)
    fun listenBookClicked(category: CategoryData, position: Int)
}

interface LaunchPromoDelegate {
    fun promoClicked(id: String)
}
