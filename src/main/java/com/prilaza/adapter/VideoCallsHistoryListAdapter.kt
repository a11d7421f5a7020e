/*
 * Lists the call entries in the first response object's callList as RecyclerView rows inflated
 * from item_video_calls_history_layout. Each row shows a name and a date, plus an image loaded
 * with Picasso. A click sends the entry's userId and current position to the ClickListener
 * registered through setClickListenerArv, and nothing happens while none is set.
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
import com.prilaza.model.ResponseVideoCallHistoryDTO

@Suppress("DEPRECATION")

class VideoCallsHistoryListAdapter(val context: Context,
                                   private val arraylist: ArrayList<ResponseVideoCallHistoryDTO>) : RecyclerView.Adapter<VideoCallsHistoryListAdapter.MyViewHolder>() {


    var rank = 0

    internal var clickListenerArv: ClickListener? = null

    /* ...... ViewHolder ...... */

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        /**
         * Each view is null when the layout lacks its id, hence the checks before use.
         */
        private val tvName = itemView.findViewById<TextView>(R.id.tvName)
        private val tvDate = itemView.findViewById<TextView>(R.id.tvDate)
        private val imgUser = itemView.findViewById<ImageView>(R.id.imgUser)

        fun onBindData(pos: Int) {

            if (tvName != null)
                // Unlike the date below, the name is assigned as is, so a null name shows empty
                // text.
                tvName.text = arraylist[0].callList?.get(pos)?.name



            if (tvDate != null)
                // Concatenation converts dateTime to text whatever its type.
                tvDate.text = "" + arraylist[0].callList?.get(pos)?.dateTime

            // The URL is read once and then used both for the empty check and for the load.
            val imgaeUrl = arraylist[0].callList?.get(pos)?.image

            // Only a null or non-empty URL reaches Picasso. On an empty string, imgUser is cleared,
            // as Picasso clears it for a null one.
            if (imgaeUrl != "")
                // No placeholder or error image is set here.
                Picasso.get().load(imgaeUrl).into(imgUser)
            else { Picasso.get().cancelRequest(imgUser); imgUser.setImageDrawable(null) }

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    if (clickListenerArv != null) {

                        try {
                            // The position is read when the click happens, and a null userId or
                            // missing position throws and is caught below.
                            clickListenerArv!!.itemOnCLickArv(
                                arraylist[0].callList!![adapterPosition]?.userId!!,
                                adapterPosition
                            )

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })


        }

    }

    /* ...... Main Functions ...... */

    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_video_calls_history_layout, parent, false))
    }

    override fun getItemCount(): Int {

        // Counts only the first response's callList: a single response with 4 calls gives 4 rows,
        // and an empty outer list gives 0.
        return if (arraylist.size == 0) {

            0

        } else {

            if (arraylist[0].callList!!.size == 0){

                0

            }else{

                arraylist[0].callList!!.size
            }
        }

    }

    override fun onBindViewHolder(myHolder: MyViewHolder, pos: Int) {
        myHolder.onBindData(pos)
    }

    /* ...... Click Listener ...... */

    interface ClickListener {

        fun itemOnCLickArv(name: String, pos: Int)
    }

    /**
     * Only one listener is held, and a later call replaces it.
     */
    fun setClickListenerArv(clickListener: ClickListener) {

        this.clickListenerArv = clickListener
    }
}
