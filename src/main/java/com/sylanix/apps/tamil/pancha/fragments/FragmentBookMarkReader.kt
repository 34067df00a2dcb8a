/*
 * Shows the user's reader bookmarks in a list, lets them open or delete one, and reloads the list
 * afterwards. On every start, populateBookMarks rebuilds the adapter from the application's
 * bookmark array, and list positions index into that same array. Opening a bookmark launches the
 * reader through a result launcher, and its callback reloads the list on return. Deleting edits
 * the "~~"-separated bookmark string in shared preferences directly and then reloads.
 */
package com.sylanix.apps.tamil.pancha.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.sylanix.apps.tamil.pancha.BookReaderActivity
import com.sylanix.apps.tamil.pancha.BookmarkActivity
import com.sylanix.apps.tamil.pancha.R
import com.sylanix.apps.tamil.pancha.ReaderApplication
import com.sylanix.apps.tamil.pancha.askUser
import com.sylanix.apps.tamil.pancha.data.ReaderBookmarkData
import com.sylanix.apps.tamil.pancha.log
import com.sylanix.apps.tamil.pancha.showMessage
import com.sylanix.apps.tamil.pancha.view.BookMarkAdapter

class FragmentBookMarkReader : Fragment() {

    private val imageLoader = ImageLoader.getInstance()
    private lateinit var app: ReaderApplication
    private lateinit var readerBookmarks: Array<ReaderBookmarkData>

    /**
     * Registered in a field initializer because result launchers must be registered before the
     * fragment is created. The result itself is ignored, and only the list is rebuilt.
     */
    private val startActivityForResult: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        populateBookMarks()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bookmark, container, false)
    }

    override fun onStart() {
        super.onStart()
        // A detached fragment has no activity, so nothing loads. app must be assigned before
        // populateBookMarks reads from it.
        val activity = activity ?: return
        app = activity.application as ReaderApplication
        populateBookMarks()
        // ImageLoader is a process-wide singleton, so it is configured only on a start where it is
        // not yet initialised.
        if (!imageLoader.isInited) {
            val config = ImageLoaderConfiguration.Builder(activity).build()
            imageLoader.init(config)
        }
    }

    /**
     * Both choices reuse the tapped row position, so it must still match readerBookmarks when the
     * user picks one.
     */
    private fun readerAskUser(position: Int) {
        val activity = activity ?: return
        activity.askUser(
            "Please Select", "What do you want to do?",
            Pair("Open") {
                openReaderBookmarks(position)
            },
            Pair("Delete") {
                deleteReaderBookmarks(position)
            }
        )
    }

    private fun openReaderBookmarks(position: Int) {
        val bookmarkData = readerBookmarks[position]
        app.setBookData(bookmarkData.bookId)
        val openBookIntent = Intent(activity, BookReaderActivity::class.java)
        bookmarkData.setValuesToIntent(openBookIntent)
        app.setBookData(bookmarkData.bookId)
        startActivityForResult.launch(openBookIntent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        requestCode.toString().log()
        if (requestCode == 1001) {
            populateBookMarks()
        }
    }

    private fun populateBookMarks() {
        readerBookmarks = app.readerBookMarks
        // The bookmarks are fetched again on each call, so the list reflects whatever the
        // application now reports. The empty-state text shows only when there are none.
        requireView().findViewById<TextView>(R.id.bookmarks_not_available_text).visibility = if (readerBookmarks.isEmpty()) View.VISIBLE else View.GONE
        val recyclerView: RecyclerView = requireView().findViewById(R.id.bookmarks_list_view)
        // The adapter gets its own mutable copy of the array, and each tap reports the row
        // position back to readerAskUser.
        recyclerView.adapter = BookMarkAdapter(readerBookmarks.toMutableList(), requireActivity(), imageLoader) { readerAskUser(it) }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.setHasFixedSize(true)
        (activity as BookmarkActivity).adBannerVisibility()
    }

    private fun deleteReaderBookmarks(position: Int) {
        val sharedPref = requireActivity().getSharedPreferences("sylanix.reader.pref", Context.MODE_PRIVATE)
        val prefBookMarks: String? = sharedPref.getString("PrefReaderBookmarks", "")
        val prefCurrentValue = prefBookMarks!!.trim()
        // Position must index the same entry here as in readerBookmarks. For example, with
        // "a~~bb~~c", position 1 removes "~~bb" from offset 1 and leaves "a~~c". Position 0
        // removes "a~~" from offset 0 and leaves "bb~~c". A lone bookmark "a" is removed whole and
        // leaves an empty string.
        val countSplit = prefCurrentValue.split("~~").toMutableList()
        var valueToDelete = countSplit[position]
        if (readerBookmarks.size > 1)
            if (position != 0)
                valueToDelete = "~~" + valueToDelete
            else
                valueToDelete += "~~"
        val start = countSplit.take(position).joinToString("~~").length
        val newPrefValue: String = prefCurrentValue.replaceRange(start, start + valueToDelete.length, "")
        val editor = sharedPref.edit()
        editor.putString("PrefReaderBookmarks", newPrefValue)
        editor.apply()
        activity?.showMessage("Bookmarks",
            "The bookmarked page has been deleted from your favorites list."
        ) {}
        populateBookMarks()
    }

}
