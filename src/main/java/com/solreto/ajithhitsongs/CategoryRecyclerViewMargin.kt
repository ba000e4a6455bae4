package com.solreto.ajithhitsongs

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the cards of the horizontal category strip by margin pixels.
 */
class CategoryRecyclerViewMargin(private val margin: Int, columns: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(if (parent.getChildAdapterPosition(view) == 0) margin else 0, margin, margin, margin)
    }
}
