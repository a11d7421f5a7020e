/*
 * Shows profile gifts as RecyclerView rows, each with a count and a picture, one row per element
 * of arrayListProfileGifts. onBindViewHolder hands each position to MyViewHolder.onBindData, which
 * fills both views from that element.
 */
package com.prilaza.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.prilaza.R
import com.prilaza.model.ProfileGiftListData

class GiftListAdapter(val context: Context, private var arrayListProfileGifts: ArrayList<ProfileGiftListData>) : RecyclerView.Adapter<GiftListAdapter.MyViewHolder>() {

    internal var clickListenerFilter: ClickListenerFilter? = null

    var clickPosCurrent: Int = 0

    fun setClickListenerFilter(clickListener: ClickListenerFilter) {
        this.clickListenerFilter = clickListener
    }

    interface ClickListenerFilter {
        fun itemOnCLickFilter(name: String, pos: Int)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, pos: Int): GiftListAdapter.MyViewHolder {
        return MyViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_gift_profile_list, viewGroup, false))
    }

    /**
     * Each list element is one row, so an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return arrayListProfileGifts.size
    }

    override fun onBindViewHolder(myViewHolder: GiftListAdapter.MyViewHolder, pos: Int) {
        myViewHolder.onBindData(pos)
    }


    inner class MyViewHolder (itemView: View): RecyclerView.ViewHolder(itemView) {
        private val tvCount: TextView = itemView.findViewById(R.id.tvCount)
        private val imgGift: ImageView = itemView.findViewById(R.id.imgGift)

        fun onBindData(pos: Int) {
            tvCount?.let {
                // Concatenating with an empty string shows a count of 3 as "3", and shows a null
                // count as the text "null".
                it.text = "" + arrayListProfileGifts[pos].noOfGift
            }

            // An empty image string skips loading and clears the picture, as Picasso does for a
            // null one. Here Picasso keeps its default caching, unlike the following list.
            if (arrayListProfileGifts[pos].image != "") {
                Picasso.get().load(arrayListProfileGifts[pos].image).into(imgGift)
            } else {
                // Cancelling stops a load still running from this recycled holder's earlier row
                // from later putting that row's picture into imgGift.
                Picasso.get().cancelRequest(imgGift)
                imgGift.setImageDrawable(null)
            }
        }
    }
}
