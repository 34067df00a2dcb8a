/*
 * Shows one category tab of the launch screen, chosen by the index given to newInstance and kept
 * across recreation through the saved state. onCreate looks up the category in the application's
 * store data, sets up the shared image loader and its display options, and casts the host activity
 * to three delegate interfaces. onStart then chooses a view by the category title: a promo app
 * list fetched as JSON, a tabbed article pager, or a book list built from the category's page
 * data. Book and promo rows pass taps to the activity delegates and play a click animation.
 * Article taps open list or view activities, and the ad is shown when they return.
 */
package com.sylanix.apps.tamil.pancha.fragments

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.sylanix.apps.tamil.pancha.ArticleType
import com.sylanix.apps.tamil.pancha.LaunchActivity
import com.sylanix.apps.tamil.pancha.R
import com.sylanix.apps.tamil.pancha.ReaderApplication
import com.sylanix.apps.tamil.pancha.articles.ArticleViewActivity
import com.sylanix.apps.tamil.pancha.articles.ArticlesListActivity
import com.sylanix.apps.tamil.pancha.articles.delegates.ArticleHomeDelegate
import com.sylanix.apps.tamil.pancha.articles.fragments.ArticlesAuthorsFragment
import com.sylanix.apps.tamil.pancha.articles.fragments.ArticlesCategoriesFragment
import com.sylanix.apps.tamil.pancha.articles.fragments.ArticlesFavouritesFragment
import com.sylanix.apps.tamil.pancha.articles.fragments.ArticlesHomeFragment
import com.sylanix.apps.tamil.pancha.articles.fragments.ArticlesLatestFragment
import com.sylanix.apps.tamil.pancha.articles.fragments.ArticlesTagsFragment
import com.sylanix.apps.tamil.pancha.articles.fragments.ArticlesTrendingFragment
import com.sylanix.apps.tamil.pancha.data.AppData
import com.sylanix.apps.tamil.pancha.data.BookData
import com.sylanix.apps.tamil.pancha.data.CategoryData
import com.sylanix.apps.tamil.pancha.data.PagerData
import com.sylanix.apps.tamil.pancha.delegates.LaunchBookDelegate
import com.sylanix.apps.tamil.pancha.delegates.LaunchPromoDelegate
import com.sylanix.apps.tamil.pancha.delegates.LaunchRefreshDelegate
import com.sylanix.apps.tamil.pancha.dpToPixel
import com.sylanix.apps.tamil.pancha.httpGetJSON
import com.sylanix.apps.tamil.pancha.showImage
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection

/**
 * Acts as the ArticleHomeDelegate, so articleClicked below is where article selections arrive and
 * are turned into activity launches.
 */
class CategoryFragment : Fragment(), ArticleHomeDelegate {

    /**
     * Starts as an empty CategoryData and is replaced in onCreate; the book list adapter reads
     * this field, while onStart does its own lookup.
     */
    private var category = CategoryData()

    /**
     * Built in onCreate and passed to every book thumbnail load; binding is skipped while it is
     * still null.
     */
    private var imageOptions: DisplayImageOptions? = null
    /**
     * All three delegates come from casting the host activity in onCreate, so the activity must
     * implement each interface.
     */
    private var delegate: LaunchRefreshDelegate? = null
    private var delegateBook: LaunchBookDelegate? = null
    internal var delegateAppPromo: LaunchPromoDelegate? = null
    /**
     * -1 means no index has been set yet; newInstance sets it directly, and onCreate reads the
     * saved state only while it is still -1, for example after the system recreates the fragment
     * through its no-argument constructor.
     */
    private var tabIndex = -1
    private val imageLoader: ImageLoader = ImageLoader.getInstance()

    /**
     * Set in onCreate from two application flags, and set to true by hideRemoveAdBanner; onStart
     * hides the banner whenever it is true.
     */
    private var hideAdBanner = false
    /**
     * Changed by onPause and onResume; the promo fetch callback discards its result while this is
     * true.
     */
    var isPaused = false

    /**
     * Resolved on first use, which is in onCreate, so the fragment must be attached to an activity
     * whose application is a ReaderApplication.
     */
    private val app: ReaderApplication by lazy {
        activity?.application as ReaderApplication
    }

    /**
     * Indexes here match the positions in createFragment, and both the pager item count and the
     * tab labels come from this array, so a new title needs a matching case there or it falls
     * through to the favourites fragment.
     */
    internal val articleTitles = arrayOf("Home", "Trending", "New", "Favourites", "Categories", "Authors", "Tags")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A new instance from newInstance already has its index, so the saved value is only used
        // when the field was never set.
        if (savedInstanceState != null && tabIndex == -1) {
            tabIndex = savedInstanceState.getInt("INDEX")
        }

        // tabIndex must be a valid position in the store's category list at this point.
        category = app.storeData.categories[tabIndex]

        // The image loader is a process-wide singleton, so it is configured only the first time
        // any fragment gets here.
        if (!imageLoader.isInited) {
            val config = ImageLoaderConfiguration.Builder(activity).build()
            imageLoader.init(config)
        }

        // The failure placeholder depends on the type of the first page item, so the category
        // needs at least one item; app lists show the no_app drawable and everything else shows
        // no_image.
        val isAppList = category.pageData[0] is AppData

        imageOptions = DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .showImageOnFail(
                if (isAppList) R.drawable.no_app else R.drawable.no_image
            )
            .build()

        // The remove-ads banner stays hidden if either the banner preference or the full
        // ads-removed flag is set.
        hideAdBanner = app.adsRemovedBannerPref || app.adsRemoved

        delegate = activity as LaunchRefreshDelegate
        delegateBook = activity as LaunchBookDelegate
        delegateAppPromo = activity as LaunchPromoDelegate
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so the banner stays hidden after the view is rebuilt.
        if (hideAdBanner) hideRemoveAdBanner()

        // onStart runs after onCreateView, so the view is present by the time it is read here.
        activity?.let { activity ->
            view!!.let { view ->
                view.findViewById<ImageView>(R.id.fragment_category_refresh_btn).setOnClickListener { _ ->
                    delegate?.refreshLaunch(tabIndex)
                }

                // The category is read from the store again on each start, so the title check uses
                // the current store data rather than the copy taken in onCreate.
                val category = app.storeData.categories[tabIndex]

                when {
                    // First fixed title: the promo app list, which can only be fetched while the
                    // device is online.
                    category.title == "எமது பிற செயலிகள்" -> {
                        if (app.isDeviceOnline) {
                            view.findViewById<ImageView>(R.id.fragment_category_refresh_btn).setVisibility(View.GONE)

                            // The request is posted to the main looper, and populateAppListView
                            // switches to the UI thread itself, so the list is updated on the UI
                            // thread whichever thread delivers the callback.
                            Handler(Looper.getMainLooper()).post {
                                httpGetJSON(activity, "https://cdn.example/samayal/promo_samayal.json") { success: Boolean, response: Int, json: JSONObject?, jsonArray: JSONArray? ->
                                    if (!isPaused && success && response == HttpURLConnection.HTTP_OK && json != null) {
                                        // Sections are flattened into one list, with each header
                                        // row followed by its app rows; two sections with 3 and 2
                                        // apps give 7 rows: header, 3 apps, header, 2 apps.
                                        val appData: MutableList<AppDataPromo> = ArrayList()
                                        val sections = json.getJSONArray("sections")
                                        val numSections = sections.length()
                                        for (i in 0 until numSections) {
                                            val section = sections.getJSONObject(i)
                                            val headerData = AppDataPromo()
                                            headerData.setSection(section.getString("title"))
                                            appData.add(headerData)

                                            val apps = section.getJSONArray("apps")
                                            val numApps = apps.length()
                                            for (j in 0 until numApps) {
                                                val promoData = AppDataPromo()
                                                // setApp uses org.json getters, so a missing key or
                                                // a wrong type raises JSONException for that entry.
                                                promoData.setApp(apps.getJSONObject(j))
                                                appData.add(promoData)
                                            }
                                        }

                                        populateAppListView(appData)
                                    }
                                }
                            }
                        } else {
                            // When offline, the connection message and the refresh button are
                            // shown so the user can try again.
                            view.findViewById<LinearLayout>(R.id.fragment_category_check_connection_layout).visibility = View.VISIBLE
                            view.findViewById<ImageView>(R.id.fragment_category_refresh_btn).visibility = View.VISIBLE
                        }
                    }
                    // Second fixed title: the article pager, built only once while articles have
                    // not yet been viewed and the device is online.
                    category.title == "கட்டுரைகள்" -> {
                        if (app.isDeviceOnline && !app.isArticleViewed) {
                            view.findViewById<LinearLayout>(R.id.fragment_category_check_connection_layout).visibility = View.VISIBLE
                            // A wait message is shown in the connection layout until showArticles
                            // hides it again and restores its normal text.
                            view.findViewById<TextView>(R.id.fragment_category_check_connection_txt).text = resources.getString(R.string.please_wait)
                            view.findViewById<ImageView>(R.id.fragment_category_refresh_btn).visibility = View.GONE
                            view.findViewById<RecyclerView>(R.id.articles_home_list)?.visibility = View.GONE

                            view.findViewById<TabLayout>(R.id.article_home_tab_layout)?.visibility = View.VISIBLE
                            view.findViewById<ViewPager2>(R.id.articles_home_view_pager)?.visibility = View.VISIBLE

                            showArticles(activity)
                        } else {
                            // When articles were already viewed, the connection layout stays
                            // hidden; otherwise the device is offline and the message is shown.
                            // The refresh button is visible in both cases.
                            val connStatus = if (app.isArticleViewed) View.GONE else View.VISIBLE
                            view.findViewById<LinearLayout>(R.id.fragment_category_check_connection_layout)?.visibility = connStatus
                            view.findViewById<ImageView>(R.id.fragment_category_refresh_btn).visibility = View.VISIBLE
                        }
                    }
                    else -> {
                        view.findViewById<LinearLayout>(R.id.fragment_category_check_connection_layout).visibility = View.GONE
                        // Every other title shows the book list, and the adapter is created only
                        // when the book delegate is set.
                        view.findViewById<RecyclerView>(R.id.articles_home_list).adapter = delegateBook?.let { BookPreviewListAdapter(it) }
                    }
                }
            }
        }
    }

    private fun showArticles(activity: FragmentActivity) {
        // Each call installs a new FragmentStateAdapter owned by this fragment, so the article
        // pages are child fragments that follow its lifecycle.
        view!!.findViewById<ViewPager2>(R.id.articles_home_view_pager).adapter = object : FragmentStateAdapter(this@CategoryFragment) {
            override fun getItemCount(): Int {
                return articleTitles.size
            }

            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    0 -> ArticlesHomeFragment.newInstance()
                    1 -> ArticlesTrendingFragment()
                    2 -> ArticlesLatestFragment()
                    3 -> ArticlesFavouritesFragment()
                    4 -> ArticlesCategoriesFragment()
                    5 -> ArticlesAuthorsFragment()
                    6 -> ArticlesTagsFragment()
                    else -> ArticlesFavouritesFragment()
                }
            }
        }

        // TabLayoutMediator needs the pager's adapter to be set before attach, which is why this
        // comes after the adapter assignment; each tab label is the articleTitles entry at its
        // position.
        TabLayoutMediator(view!!.findViewById(R.id.article_home_tab_layout), view!!.findViewById(R.id.articles_home_view_pager)) { tab, position -> tab.text = articleTitles[position] }.attach()

        view?.findViewById<ViewPager2>(R.id.articles_home_view_pager)?.visibility = View.VISIBLE

        view?.findViewById<LinearLayout>(R.id.fragment_category_check_connection_layout)?.visibility = View.GONE
        // The text is put back to the connection message so that a later offline state shows the
        // right wording rather than the wait message.
        view?.findViewById<TextView>(R.id.fragment_category_check_connection_txt)?.text = resources.getString(R.string.check_internet_message)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    /**
     * Nested, not inner, so the category, delegate and activity come in through the constructor.
     * Each of the three click targets sends the category and the row's adapterPosition at click
     * time to the delegate first, then plays the click animation.
     */
    private class BookPreviewHolder internal constructor(rootView: View, category: CategoryData, delegate: LaunchBookDelegate, activity: FragmentActivity?) : RecyclerView.ViewHolder(rootView) {
        var thumbnail: ImageView
        var titleTextView: TextView
        var authorTextView: TextView
        var descTextView: TextView
        var readHearLayout: ConstraintLayout
        var listenButton: Button
        var readButton: Button

        init {
            thumbnail = rootView.findViewById(R.id.fragment_book_thumbnail_img)
            titleTextView = rootView.findViewById(R.id.fragment_section_title)
            authorTextView = rootView.findViewById(R.id.fragment_chapter_title)
            descTextView = rootView.findViewById(R.id.fragment_book_content)
            readHearLayout = rootView.findViewById(R.id.fragment_book_read_heard)
            listenButton = rootView.findViewById(R.id.fragment_book_hear_btn)
            readButton = rootView.findViewById(R.id.fragment_book_read_btn)
            listenButton.setOnClickListener { _: View? ->
                activity!!
                delegate.listenBookClicked(category, adapterPosition)
                performOnClick(listenButton, activity)
            }
            readButton.setOnClickListener { _: View? ->
                activity!!
                delegate.readBookClicked(category, adapterPosition)
                performOnClick(readButton, activity)
            }
            rootView.setOnClickListener { _: View? ->
                activity!!
                delegate.bookClicked(category, adapterPosition)
                performOnClick(rootView, activity)
            }
        }

        /**
         * The animation is only visual; the listener does nothing, and the delegate has already
         * been called before it starts.
         */
        fun performOnClick(view: View, activity: FragmentActivity) {
            val animation = AnimationUtils.loadAnimation(activity, R.anim.button_click)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })

            view.startAnimation(animation)
        }

        /**
         * Title and description come from any PagerData, while the author starts as a fixed name
         * and is replaced only for BookData. Audio books show the read and hear controls with a
         * two-line description; other books hide them and allow four lines. The thumbnail is
         * loaded from a URL built from the book id and resized to 80 by 105 dp.
         */
        fun setData(pageData: PagerData, tabIndex: Int, imageLoader: ImageLoader, imageOptions: DisplayImageOptions, activity: FragmentActivity) {
            titleTextView.text = pageData.title
            descTextView.text = pageData.desc
            authorTextView.text = "கவின் அமுதன்"

            if (pageData is BookData) {
                if (pageData.isAudioBook) {
                    readHearLayout.visibility = View.VISIBLE
                    descTextView.maxLines = 2
                } else {
                    readHearLayout.visibility = View.GONE
                    descTextView.maxLines = 4
                }

                authorTextView.text = pageData.author

                imageLoader.displayImage(
                    "https://cdn.example/books/store/tamil/${pageData.id}.png",
                    thumbnail,
                    imageOptions
                )

                val params = thumbnail.layoutParams
                params.height = dpToPixel(activity, 105f)
                params.width = dpToPixel(activity, 80f)
                thumbnail.requestLayout()
            }
        }
    }

    /**
     * Inner class, so it reads the fragment's category, imageOptions, imageLoader and activity as
     * they are when each row binds.
     */
    private inner class BookPreviewListAdapter(val delegates: LaunchBookDelegate) : RecyclerView.Adapter<BookPreviewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookPreviewHolder {
            val lv = LayoutInflater.from(context).inflate(R.layout.layout_book_list_item, parent, false)
            return BookPreviewHolder(lv, category, delegates, activity)
        }

        override fun onBindViewHolder(holder: BookPreviewHolder, position: Int) {
            // Each page item is cast to PagerData, so the category's items must all be PagerData.
            val pageData = category.pageData[position] as PagerData
            // Binding is skipped when the image options or the activity are missing.
            if (imageOptions != null && activity != null) {
                holder.setData(pageData, tabIndex, imageLoader, imageOptions!!, activity!!)
            }
        }

        override fun getItemCount(): Int {
            return category.pageData.size
        }

    }

    /**
     * Runs on the activity's UI thread and does nothing once the fragment has no activity; each
     * call replaces the list's adapter with one built over the given rows.
     */
    private fun populateAppListView(list: List<AppDataPromo>) = activity?.runOnUiThread {

            view?.findViewById<RecyclerView>(R.id.articles_home_list)!!.adapter =
                    object : RecyclerView.Adapter<AppPromoViewHolder>() {

                        override fun onCreateViewHolder(
                            parent: ViewGroup, viewType: Int
                        ): AppPromoViewHolder {

                            if (viewType == 0) {
                                val lv: View =
                                    LayoutInflater.from(context).inflate(R.layout.fragment_promo_app, parent, false)
                                return AppPromoViewHolder(lv, viewType, activity!!, delegateAppPromo, list)
                            } else {
                                val lv: View =
                                    LayoutInflater.from(context).inflate(R.layout.fragment_promo_title, parent, false)
                                return AppPromoViewHolder(lv, viewType, activity!!, delegateAppPromo, list)
                            }

                        }

                        override fun onBindViewHolder(holder: AppPromoViewHolder, position: Int) {
                            val data: AppDataPromo = list[position]
                            holder.setAppData(data, activity!!)

                        }

                        override fun getItemCount(): Int {
                            return list.size
                        }

                        // App rows use view type 0 with the app layout and header rows use 1 with
                        // the title layout; the holder relies on this same mapping.
                        override fun getItemViewType(position: Int): Int {
                            return if (list[position].isApp) {
                                0
                            } else {
                                1
                            }
                        }

                    }
    }

    /**
     * For header rows (view type 1) only promoTitle is bound, and the other lateinit fields stay
     * unset; setAppData touches them only for app rows, whose isApp matches view type 0.
     */
    internal class AppPromoViewHolder(rootView: View, viewType: Int, activity: FragmentActivity, delegateAppPromo: LaunchPromoDelegate?, list: List<AppDataPromo>) :
        RecyclerView.ViewHolder(rootView) {
        lateinit var promoTitle: TextView
        lateinit var promoSubTitle: TextView
        lateinit var promoAppRating: ImageView
        lateinit var promoAppIcon: ImageView

        init {
            if (viewType == 1) {
                promoTitle = rootView.findViewById(R.id.promoTitle)
            } else {
                promoTitle = rootView.findViewById(R.id.fragment_promo_app_title)
                promoSubTitle = rootView.findViewById(R.id.fragment_promo_app_subtitle)
                promoAppRating = rootView.findViewById(R.id.fragment_promo_app_rating)
                promoAppIcon = rootView.findViewById(R.id.fragment_promo_app_icon)
            }

            rootView.setOnClickListener { _ ->
                val animation = AnimationUtils.loadAnimation(activity, R.anim.button_click)
                animation.setAnimationListener(object: Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {
                    }

                    // A promo click is reported only when the animation ends, and adapterPosition
                    // is read at that moment; a row that has lost its position by then reports none.
                    override fun onAnimationEnd(animation: Animation?) {
                        if (adapterPosition != RecyclerView.NO_POSITION) delegateAppPromo?.promoClicked(list[adapterPosition].id)
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                    }
                })
                rootView.startAnimation(animation)

            }
        }

        /**
         * Ratings 9 and 10 have their own drawables, and any other value falls back to the eight
         * drawable; for example, a rating of 7 shows rating_eight.
         */
        fun setAppData(appDataPromo: AppDataPromo, activity: FragmentActivity) {
            if (appDataPromo.isApp) {
                promoTitle.text = appDataPromo.title
                promoSubTitle.text = appDataPromo.subTitle
                showImage(activity, "https://cdn.example/promo/${appDataPromo.img}", promoAppIcon)
                promoAppRating.setImageResource(when (appDataPromo.rating) {
                    9 -> R.drawable.rating_nine
                    10 -> R.drawable.rating_ten
                    else -> R.drawable.rating_eight
                })
            } else {
                promoTitle.text = appDataPromo.title
            }
        }

    }

    /**
     * A header row keeps isApp false and uses only its title; rating defaults to 10 until setApp
     * replaces it.
     */
    internal class AppDataPromo {
        var isApp: Boolean
        var title: String
        var subTitle: String
        var id: String
        var img: String
        var rating: Int

        init {
            this.isApp = false
            this.title = ""
            this.subTitle = ""
            this.id = ""
            this.img = ""
            this.rating = 10
        }

        /**
         * Turns the row into an app row; every field except isApp comes from a required key, and
         * rating must be an integer.
         */
        fun setApp(appJSON: JSONObject) {
            this.isApp = true
            this.title = appJSON.getString("title")
            this.subTitle = appJSON.getString("subtitle")
            this.id = appJSON.getString("id")
            this.img = appJSON.getString("img_url")
            this.rating = appJSON.getInt("rating")
        }

        /**
         * Only the title and flag change, so the other fields keep their defaults.
         */
        fun setSection(title: String) {
            this.isApp = false
            this.title = title
        }
    }

    /**
     * Returns null and leaves the flag unchanged when the view does not exist yet; otherwise it
     * marks the banner hidden and hides it.
     */
    fun hideRemoveAdBanner() = view?.let {
        hideAdBanner = true
        it.findViewById<RelativeLayout>(R.id.fragment_category_remove_ads_banner).visibility = View.GONE
    }

    override fun articleClicked(id: Int, searchString: String, type: ArticleType) {
        when (type) {
            // These three types open the article list: Type6 and Type7 pass the id as CATEGORY_ID,
            // and Type8 passes the search string as KEYWORD. All of them add the type's value as
            // TYPE.
            ArticleType.Type6, ArticleType.Type7, ArticleType.Type8 -> {
                val articleListIntent =
                    Intent(activity, ArticlesListActivity::class.java)
                when (type) {
                    ArticleType.Type6 -> {
                        articleListIntent.putExtra("CATEGORY_ID", id)
                    }

                    ArticleType.Type7 -> {
                        articleListIntent.putExtra("CATEGORY_ID", id)
                    }

                    else -> {
                        articleListIntent.putExtra("KEYWORD", searchString)
                    }
                }

                articleListIntent.putExtra("TYPE", type.value)
                startActivityForResult.launch(articleListIntent)
            }
            // Type13 and Type14 open the same list screen with the id and type, like Type6.
            ArticleType.Type13 -> {
                val articleListIntent = Intent(activity, ArticlesListActivity::class.java)
                articleListIntent.putExtra("CATEGORY_ID", id)
                articleListIntent.putExtra("TYPE", type.value)
                startActivityForResult.launch(articleListIntent)
            }
            ArticleType.Type14 -> {
                val articleListIntent = Intent(activity, ArticlesListActivity::class.java)
                articleListIntent.putExtra("CATEGORY_ID", id)
                articleListIntent.putExtra("TYPE", type.value)
                startActivityForResult.launch(articleListIntent)
            }
            else -> {
                // Any other type opens a single article by id.
                val articleViewIntent = Intent(activity, ArticleViewActivity::class.java)
                articleViewIntent.putExtra("ARTICLE_ID", id)
                startActivityForResult.launch(articleViewIntent)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so that onCreate can restore the index when the fragment is recreated without
        // newInstance.
        outState.putInt("INDEX", tabIndex)
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
    }

    // Shows the article ad whenever an article screen returns, whatever its result
    private val startActivityForResult: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
        (activity as LaunchActivity).showArticleAd()
    }

    companion object {
        /**
         * Sets the index on the field for immediate use and also stores it in the arguments under
         * the same INDEX key that the saved state uses.
         */
        fun newInstance(tabIndex: Int): CategoryFragment {
            val fragment = CategoryFragment()
            fragment.tabIndex = tabIndex

            val args = Bundle()
            args.putInt("INDEX", tabIndex)
            fragment.arguments = args

            return fragment
        }
    }

}
