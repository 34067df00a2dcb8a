/*
 * Lists the audio bookmarks held by the application object and lets the user open or delete each
 * one. onStart picks up the application and fills a RecyclerView, and tapping a row asks the user
 * to choose Open or Delete. Opening launches the media player for a result, and when it returns
 * the list is rebuilt. Deleting cuts that entry out of the "~~" separated preference string and
 * rebuilds the list. The app field is set only in onStart, so populating relies on onStart having
 * run first.
 */
package com.sylanix.apps.tamil.pancha.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nostra13.universalimageloader.core.ImageLoader
import com.sylanix.apps.tamil.pancha.AudioBookMediaPlayerActivity
import com.sylanix.apps.tamil.pancha.BookmarkActivity
import com.sylanix.apps.tamil.pancha.R
import com.sylanix.apps.tamil.pancha.ReaderApplication
import com.sylanix.apps.tamil.pancha.askUser
import com.sylanix.apps.tamil.pancha.data.AudioBookmarkData
import com.sylanix.apps.tamil.pancha.showImage
import com.sylanix.apps.tamil.pancha.showMessage
import com.sylanix.apps.tamil.pancha.view.BookMarkAdapter

class FragmentBookMarkAudioBook : Fragment() {

    private lateinit var app: ReaderApplication
    /**
     * Replaced with a fresh snapshot on each populate; the positions passed to open and delete
     * index into this array, so they only line up with the adapter built from the same snapshot.
     */
    private lateinit var audioBookmarks: Array<AudioBookmarkData>
    private val imageLoader = ImageLoader.getInstance()

    /**
     * Registered as a property initializer, because the Activity Result API needs registration
     * before the fragment is started; whatever result comes back, the list is rebuilt.
     */
    private val startActivityForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        populateAudioBookMarks()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_bookmark, container, false)
    }

    override fun onStart() {
        super.onStart()
        activity?.let {
            // Must be assigned before populateAudioBookMarks, which reads app.audioBookMarks; with
            // no attached activity nothing is loaded.
            app = it.application as ReaderApplication
            populateAudioBookMarks()
        }
    }

    private fun audioAskUser(position: Int) {
        activity?.askUser("Please Select", "What do you want to do?",
            "Open" to { openAudioBookmarks(position) },
            "Delete" to { deleteAudioBookmarks(position) }
        )
    }

    private fun populateAudioBookMarks() {

        audioBookmarks = app.audioBookMarks
        view?.findViewById<TextView>(R.id.bookmarks_not_available_text)?.visibility = if(audioBookmarks.isEmpty()) View.VISIBLE else View.GONE
        // A new adapter is built each time from a copy of the snapshot; its click callback hands
        // the tapped position to audioAskUser.
        view?.findViewById<RecyclerView>(R.id.bookmarks_list_view)?.adapter =
            BookMarkAdapter(audioBookmarks.toMutableList(), requireActivity(), imageLoader) { audioAskUser(it) }
        view?.findViewById<RecyclerView>(R.id.bookmarks_list_view)?.layoutManager = LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.bookmarks_list_view)?.setHasFixedSize(true)

        (activity as BookmarkActivity).adBannerVisibility()
    }

    private fun openAudioBookmarks(position: Int) {
        if (app.isDeviceOnline()) {
            // The player intent carries the bookmark's values, and the application is told which
            // book is playing before the launch.
            app.setAudioBookData(audioBookmarks[position].bookId)
            val mediaPlayerIntent = Intent(activity, AudioBookMediaPlayerActivity::class.java)
            audioBookmarks[position].setValuesToIntent(mediaPlayerIntent)
            startActivityForResult.launch(mediaPlayerIntent)
        } else {
            activity?.showMessage("Sorry!", "Please check your internet connection!") {}
        }
    }

    private fun deleteAudioBookmarks(position: Int){
        val pref = requireActivity().getSharedPreferences("sylanix.reader.pref", Context.MODE_PRIVATE)
        val jsonString = pref.getString("PrefAudioBookmarks", "")!!.trim()
        Log.e("WHILOGS", jsonString)
        // Audio bookmarks are stored as one "~~" separated string
        val list = jsonString.split("~~").toMutableList()
        // The separator is removed along with the entry. For "A~~B~~C", position 0 removes "A~~"
        // and position 2 removes "~~C". With a single bookmark only "A" goes, which leaves an
        // empty string.
        val bookmarkString: String = if(audioBookmarks.size > 1){
            if(position == 0){
                list[position] + "~~"
            }else{
                "~~" + list[position]
            }
        }else{
            list[position]
        }

        // Only the text at this position is cut out, so equal entries elsewhere stay.
        val start = list.take(position).joinToString("~~").length
        val updatedList = jsonString.replaceRange(start, start + bookmarkString.length, "")
        pref.edit().apply{
            putString("PrefAudioBookmarks", updatedList)
            apply()
        }

        activity?.showMessage("Bookmarks", "The Audio has been deleted from your favorites list.") {}
        populateAudioBookMarks()
    }

    /**
     * Reads audioBookmarks directly, so its count follows the current snapshot; constructing it
     * needs an attached activity.
     */
    inner class AudioBookmarksAdapter:
        ArrayAdapter<String>(activity!!, R.layout.layout_audio_bookmark_item) {
        override fun getCount(): Int {
            return audioBookmarks.size
        }

        override fun getView(position:Int, convertView:View?, parent: ViewGroup): View {
            var view = convertView
            val viewHolder: ViewHolder

            // Get the data item for this position
            val bookmarks = audioBookmarks[position]

            // Lookup view for data population
            if (view == null) {

                viewHolder = ViewHolder()
                view = layoutInflater.inflate(
                    R.layout.layout_audio_bookmark_item,
                    parent,
                    false
                )

                viewHolder.audioThumbnail = view.findViewById(R.id.fragment_audio_book_thumbnail_img)
                viewHolder.audioTitleView = view.findViewById(R.id.fragment_audio_book_title)
                viewHolder.audioSectionView = view.findViewById(R.id.fragment_audio_section_title)
                viewHolder.audioChapterView = view.findViewById(R.id.fragment_audio_chapter_title)
                viewHolder.audioTimingView = view.findViewById(R.id.fragment_audio_timing)
                view.tag = viewHolder

            }else{
                // Reused rows keep their holder in the tag, so the child views are not looked up
                // again.
                viewHolder = view.tag as ViewHolder
            }

            // Display details

            activity?.showImage("https://cdn.example/books/store/tamil/" + bookmarks.bookId + ".png",
            viewHolder.audioThumbnail)
            viewHolder.audioTitleView.text = bookmarks.bookTitle
            viewHolder.audioSectionView.text = bookmarks.sectionTitle
            viewHolder.audioChapterView.text = bookmarks.chapterTitle
            // Integer division picks the unit: 45000 ms gives 0 minutes, so "45 Secs" is shown;
            // 125000 ms gives "2 Mins", and the remaining 5 seconds are dropped.
            viewHolder.audioTimingView.text = if(bookmarks.timeInMilli/60000 == 0) "${bookmarks.timeInMilli/1000} Secs" else "${bookmarks.timeInMilli/60000} Mins"
            return view
        }
    }

    /**
     * The fields are filled once, when a row is first inflated, and are read again on every later
     * bind of that row.
     */
    private class ViewHolder{
        lateinit var audioThumbnail: ImageView
        lateinit var audioTitleView: TextView
        lateinit var audioSectionView: TextView
        lateinit var audioChapterView: TextView
        lateinit var audioTimingView: TextView
    }
}
