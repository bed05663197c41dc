/*
 * Binds TalrobexCard items to list rows: getView reuses the recycled row or inflates the layout
 * passed in, then writes the card's title and sets its image by parsing the resource id out of
 * imgURL, so an imgURL without that prefix or digits throws NumberFormatException.
 */
package com.talrobex.pipefitterformula

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

/* Fills each row of the given layout from its TalrobexCard: the title and the card's drawable */
class TalrobexCustomListAdapter(context: Context, private val resource: Int, list: List<TalrobexCard>) :
    ArrayAdapter<TalrobexCard>(context, resource, list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row already holds the layout, so only its title and image are overwritten.
        val row = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        val card = getItem(position)!!
        row.findViewById<TextView>(R.id.cardTitle).text = card.title
        // The number after "drawable://" is the drawable's resource id.
        row.findViewById<ImageView>(R.id.cardImage)
            .setImageResource(card.imgURL.removePrefix("drawable://").toInt())
        return row
    }
}
