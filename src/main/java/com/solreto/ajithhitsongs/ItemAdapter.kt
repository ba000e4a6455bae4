/*
 * Shows a list of songs as rows of their titles: onCreateViewHolder inflates one row layout per
 * holder, and onBindViewHolder fills that row's title from the current list at the given position,
 * which getItemCount bounds.
 */
package com.solreto.ajithhitsongs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ItemAdapter(private var items: ArrayList<Song>, val context: Context) : RecyclerView.Adapter<ItemAdapter.SongView>() {

    /**
     * Swaps the list that binding and counting read; nothing here tells the RecyclerView that the
     * rows changed.
     */
    fun updateList(list: ArrayList<Song>) {
        items = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongView {
        return SongView(LayoutInflater.from(parent.context).inflate(R.layout.song_item, parent, false))
    }

    override fun onBindViewHolder(holder: SongView, position: Int) {
        holder.titleTxt.text = items[position].title
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class SongView(view: View) : RecyclerView.ViewHolder(view) {
        var titleTxt: TextView = view.findViewById(R.id.song_titletxt)
    }
}
