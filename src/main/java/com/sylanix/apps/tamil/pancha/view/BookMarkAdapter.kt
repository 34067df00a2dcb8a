/*
 * Binds a list of bookmarks to rows showing the book's thumbnail, title, section and chapter, plus
 * a rounded play time for audio bookmarks. Click listeners are attached once per holder and look
 * up the row at tap time, so recycled holders report their current position.
 */
package com.sylanix.apps.tamil.pancha.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.nostra13.universalimageloader.core.ImageLoader
import com.sylanix.apps.tamil.pancha.R
import com.sylanix.apps.tamil.pancha.data.AudioBookmarkData
import com.sylanix.apps.tamil.pancha.data.ReaderBookmarkData
import com.sylanix.apps.tamil.pancha.initImageLoader

/** One row per bookmark, reader or audio; a tap hands the row's position to [onClick]. */
class BookMarkAdapter(
    private val bookmarks: MutableList<out ReaderBookmarkData>,
    private val activity: FragmentActivity,
    private val imageLoader: ImageLoader,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<BookMarkAdapter.Holder>() {

    init {
        initImageLoader(activity)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.fragment_audio_book_thumbnail_img)
        val title: TextView = view.findViewById(R.id.fragment_audio_book_title)
        val section: TextView = view.findViewById(R.id.fragment_audio_section_title)
        val chapter: TextView = view.findViewById(R.id.fragment_audio_chapter_title)
        val timing: TextView = view.findViewById(R.id.fragment_audio_timing)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(activity).inflate(R.layout.layout_audio_bookmark_item, parent, false))
        // adapterPosition is read when tapped, not when bound; NO_POSITION, reported while the row
        // has no settled position, is skipped instead of passed on.
        holder.itemView.setOnClickListener { holder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let(onClick) }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bookmark = bookmarks[position]
        imageLoader.displayImage("https://cdn.example/books/store/tamil/${bookmark.bookId}.png", holder.thumbnail)
        holder.title.text = bookmark.bookTitle
        holder.section.text = bookmark.sectionTitle
        holder.chapter.text = bookmark.chapterTitle
        if (bookmark is AudioBookmarkData) {
            holder.timing.visibility = View.VISIBLE
            // Whole minutes when there is at least one, else whole seconds, both truncated: 59999
            // ms gives 0 minutes and shows 59 Secs, while 125000 ms shows 2 Mins.
            holder.timing.text = if (bookmark.timeInMilli / 60000 == 0) "${bookmark.timeInMilli / 1000} Secs" else "${bookmark.timeInMilli / 60000} Mins"
        } else {
            // Hidden explicitly because a recycled holder may still show an audio bookmark's time.
            holder.timing.visibility = View.GONE
        }
    }

    override fun getItemCount() = bookmarks.size
}
