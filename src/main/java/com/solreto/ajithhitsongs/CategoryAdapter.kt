/*
 * Shows categories in a RecyclerView as cards, each with a Picasso-loaded image and a title, and
 * highlights the card whose id matches selectedTag. Binding reads the shared data model through
 * Utils to choose between title and alterTitle. The highlight state lives in selectedTag, which
 * binding itself can change.
 */
package com.solreto.ajithhitsongs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso

class CategoryAdapter(val categories: ArrayList<Category>, val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder> () {
    /**
     * Starts as "all"; if it is null, the first item bound is highlighted and its id becomes the
     * selection.
     */
    var selectedTag: String? = "all"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.category, parent, false)
        return CategoryView(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The safe cast gives null for any other holder type, so such a holder is left unbound.
        val categoryHolder = holder as? CategoryView
        val item = categories[position]
        
        categoryHolder?.also { categoryView ->
            Picasso.with(context).load(item.url)
                .into(categoryView.imgView)
            categoryView.titleTxt.typeface = Utils.customFontCompactMedium(context)
            categoryView.titleTxt.text = if (Utils.instance.dataModel?.displayAlterTitle == true) {
                item.alterTitle
            } else {
                item.title
            }
            // A card is white with black text unless its id equals selectedTag, e.g. with "all"
            // only the category whose id is "all" gets the accent colour.
            if (selectedTag != item.id && selectedTag != null) {
                categoryView.cardContainer.setCardBackgroundColor(context.resources.getColor(R.color.white))
                categoryView.titleTxt.setTextColor(context.resources.getColor(R.color.black))
            } else {
                selectedTag = item.id
                categoryView.cardContainer.setCardBackgroundColor(context.resources.getColor(R.color.colorAccent))
                categoryView.titleTxt.setTextColor(context.resources.getColor(R.color.white))
            }
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    inner class CategoryView(view: View) : RecyclerView.ViewHolder(view) {
        var titleTxt: TextView = view.findViewById(R.id.selection_titletxt)
        var cardContainer: CardView = view.findViewById(R.id.selection_container_card)
        var imgView: ImageView = view.findViewById(R.id.category_imgview)
    }
}
