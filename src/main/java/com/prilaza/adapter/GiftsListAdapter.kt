/*
 * Renders one row per entry of the first DTO's giftList in a RecyclerView, and any further DTOs in
 * the list are ignored. Each holder finds its coin text, image and send area once. Then onBindData
 * fills them for a position and wires the send area's tap to the listener set through
 * setClickListenerArv.
 */
package com.prilaza.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.prilaza.R
import com.prilaza.model.ResponseGiftListDTO

class GiftsListAdapter(val context: Context, internal val arraylist: ArrayList<ResponseGiftListDTO>) : RecyclerView.Adapter<GiftsListAdapter.MyViewHolder>() {
    /**
     * Read when a tap happens, so a listener set after rows are bound still receives taps; while
     * it is null, taps are ignored.
     */
    internal var clickListenerArv: GiftsListAdapter.ClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_gift_list, parent, false)
        return MyViewHolder(view)
    }
    override fun getItemCount(): Int {
        // Zero rows for an empty outer list; otherwise giftList must be non-null, since !! throws.
        return if (arraylist.size == 0) {
            0
        } else arraylist[0].giftList!!.size
    }
    override fun onBindViewHolder(myHolder: MyViewHolder, pos: Int) {
        myHolder.onBindData(pos)
    }
    interface ClickListener {
        fun itemOnCLickArv(name: String, pos: Int)
    }
    fun setClickListenerArv(clickListener: GiftsListAdapter.ClickListener) {
        this.clickListenerArv = clickListener
    }
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rlSend: RelativeLayout?
        private val tvTotalCoins: TextView?
        private val imgGift:ImageView?
        init {
            // Casting to non-null types throws if the layout lacks one of these ids, even though
            // the fields are declared nullable.
            tvTotalCoins = itemView.findViewById<View>(R.id.tvTotalCoins) as TextView
            imgGift = itemView.findViewById<View>(R.id.imgGift) as ImageView
            rlSend = itemView.findViewById<View>(R.id.rlSend) as RelativeLayout
        }
        fun onBindData(pos: Int) {
            // show the coin count and the gift image
            if (tvTotalCoins != null) {
                tvTotalCoins.text = arraylist[0].giftList?.get(pos)?.totalCoin
            }
            // Only an exact empty string skips the load and shows the default picture; a null image
            // still goes to Picasso.
            if(arraylist[0].giftList?.get(pos)?.image!=""){
                Picasso.get()
                    .load(arraylist[0].giftList?.get(pos)?.image)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.ic_default_male)
                    .error(R.drawable.ic_default_male)
                    .into(imgGift)
            } else {
                // Cancelling stops a pending load from this recycled view's earlier row from later
                // replacing the default picture.
                Picasso.get().cancelRequest(imgGift!!)
                imgGift!!.setImageResource(R.drawable.ic_default_male)
            }

            rlSend!!.setOnClickListener {
                if (clickListenerArv != null) {
                    try {
                        // adapterPosition is read at tap time, so the id matches the row even
                        // after items shift; a null id or NO_POSITION (-1) throws, and the catch
                        // only prints it.
                        clickListenerArv!!.itemOnCLickArv(arraylist[0].giftList!![this.adapterPosition]?.id!!, this.adapterPosition)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
