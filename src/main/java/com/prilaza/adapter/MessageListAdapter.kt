/*
 * Lists conversations from the first DTO's messages, one row each, with sender name, last message,
 * time, an unread badge and a Picasso-loaded avatar; further DTOs are ignored. Each holder caches
 * its views once. Then onBindData fills them for a position and sets a row-wide tap that passes
 * the entry's hostId and current position to the ClickListener registered through
 * setClickListenerArv.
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
import com.prilaza.model.ResponseMessagesDTO

class MessageListAdapter(val context: Context, internal val arraylist: ArrayList<ResponseMessagesDTO>, val whoList: String) : RecyclerView.Adapter<MessageListAdapter.MyViewHolder>() {
    /**
     * Checked when a tap happens, so it may be set before or after binding; while it is null, taps
     * are ignored.
     */
    internal var clickListenerArv: ClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_messages, parent, false)
        return MyViewHolder(view)
    }
    override fun getItemCount(): Int {
        return if (arraylist.size == 0) {
            0
        } else if(arraylist[0].messages?.size==0){
            0
        }
        else {
            arraylist[0].messages!!.size
        }
    }
    override fun onBindViewHolder(myHolder: MyViewHolder, pos: Int) {
        myHolder.onBindData(pos)
    }
    interface ClickListener {
        fun itemOnCLickArv(name: String, pos: Int)
    }
    fun setClickListenerArv(clickListener: ClickListener) {
        this.clickListenerArv = clickListener
    }
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView?
        private val tvLastMessage: TextView?
        private val tvNumberOfMessage:TextView?
        private val tvLastMessageTime:TextView?
        private val imgUser:ImageView?
        init {
            // Non-null casts throw if item_messages lacks any of these ids.
            tvName = itemView.findViewById<View>(R.id.tvName) as TextView
            imgUser = itemView.findViewById<View>(R.id.imgUser) as ImageView
            tvLastMessage = itemView.findViewById<View>(R.id.tvLastMessage) as TextView
            tvLastMessageTime = itemView.findViewById<View>(R.id.tvLastMessageTime) as TextView
            tvNumberOfMessage = itemView.findViewById<View>(R.id.tvNumberOfMessage) as TextView
        }
        fun onBindData(pos: Int) {
            // show the sender, the last message, its time, the unread count and the avatar
            tvName!!.text = arraylist[0].messages?.get(pos)?.name
            tvLastMessage!!.text = arraylist[0].messages?.get(pos)?.chatMessage
            tvLastMessageTime!!.text = arraylist[0].messages?.get(pos)?.dateTime
            // A null entry or count becomes "", which differs from "0", so the badge stays shown
            // with blank text; only exactly "0" hides it.
            val countMessage = arraylist[0].messages?.get(pos)?.unreadCount ?: ""
            if(countMessage=="0"){
                tvNumberOfMessage!!.visibility=View.GONE
            }
            else{
                // VISIBLE must be reset because a recycled holder may have been hidden for an
                // earlier row whose count was "0".
                tvNumberOfMessage!!.visibility=View.VISIBLE
                tvNumberOfMessage!!.text=countMessage
            }
            // Unlike the gift list, this uses Picasso's default caching and sets only an error
            // image, with no placeholder. An empty image shows that default picture.
            if (arraylist[0].messages?.get(pos)?.image!="") {
                Picasso.get()
                    .load(arraylist[0].messages?.get(pos)?.image)
                    .error(R.drawable.ic_default_female)
                    .into(imgUser)
            } else {
                // Cancelling keeps a pending avatar load from this recycled view's earlier row
                // from replacing the default.
                Picasso.get().cancelRequest(imgUser!!)
                imgUser!!.setImageResource(R.drawable.ic_default_female)
            }
            //item click
            itemView.setOnClickListener {
                if (clickListenerArv != null) {
                    try {
                        // adapterPosition is read at tap time. A null hostId or messages list, or
                        // position -1, throws, and the exception is caught and printed, so the tap
                        // is dropped.
                        clickListenerArv!!.itemOnCLickArv(arraylist[0].messages!![this.adapterPosition]?.hostId!!, this.adapterPosition)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
