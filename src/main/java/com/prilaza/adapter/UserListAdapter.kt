/*
 * Shows the users held in the first response object's userList as RecyclerView rows inflated from
 * item_user_list. getItemCount takes the row count from that list, and onBindViewHolder hands each
 * position to the holder's onBindData. onBindData fills the texts, picks a status icon from
 * onlineStatus, loads the photo with Picasso and attaches a click handler. The click handler sends
 * the user's id and current position to the ClickListener registered through setClickListenerArv.
 * The adapter keeps the list it was given and reads it again on every bind, so changes show only
 * when rows are rebound.
 */
package com.prilaza.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.prilaza.R
import com.prilaza.model.ResponseUserListDTO

/**
 * Silences deprecation warnings, such as the one for adapterPosition used in the click handler.
 */
@Suppress("DEPRECATION")

class UserListAdapter(val context: Context,
                           private val arraylist: ArrayList<ResponseUserListDTO>) : RecyclerView.Adapter<UserListAdapter.MyViewHolder>() {


    /**
     * Stays null until setClickListenerArv is called, and while it is null row clicks do nothing.
     */
    internal var clickListenerArv: ClickListener? = null

    /* ...... ViewHolder ...... */

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        /**
         * findViewById gives null when the layout lacks the id, which is why each view is
         * null-checked before use.
         */
        private val tvName = itemView.findViewById<TextView>(R.id.tvName)
        private val tvCountry = itemView.findViewById<TextView>(R.id.tvCountry)
        private val tvAge = itemView.findViewById<TextView>(R.id.tvAge)
        private val imgUser = itemView.findViewById<ImageView>(R.id.imgUser)
        private val imgOnlineStatusIndicator = itemView.findViewById<ImageView>(R.id.imgOnlineStatusIndicator)
        private val tvOnlineStatus = itemView.findViewById<TextView>(R.id.tvOnlineStatus)
        private val tvTotalCoins = itemView.findViewById<TextView>(R.id.tvTotalCoins)

        /**
         * Every value is looked up as arraylist[0].userList?.get(pos), so a null userList yields
         * null fields rather than an exception at that step.
         */
        fun onBindData(pos: Int) {

            if (tvName != null)
                // Prefixing with an empty string turns the value into text, so a missing name
                // appears as the word null.
                tvName.text = "" + arraylist[0].userList?.get(pos)?.name

            if (tvCountry != null) tvCountry.text = "" +
                    arraylist[0].userList?.get(pos)?.country

            if (tvAge != null)
                tvAge.text = "" + arraylist[0].userList?.get(pos)?.age

            // Status matching ignores case. Any other value, including null, shows the layout's
            // offline indicator.
            if (arraylist[0].userList?.get(pos)?.onlineStatus.equals("Online", true)) {

                if (imgOnlineStatusIndicator != null) {
                    imgOnlineStatusIndicator.setBackgroundResource(R.drawable.ic_online_green)
                }
            } else if (arraylist[0].userList?.get(pos)?.onlineStatus.equals("Busy", true)) {

                if (imgOnlineStatusIndicator != null) {
                    imgOnlineStatusIndicator.setBackgroundResource(R.drawable.ic_status_busy)
                }
            } else
            if (arraylist[0].userList?.get(pos)?.onlineStatus.equals("Offline", true)) {

                if (imgOnlineStatusIndicator != null) {
                    imgOnlineStatusIndicator.setBackgroundResource(R.drawable.ic_status_offline)
                }
            } else if (imgOnlineStatusIndicator != null) {
                imgOnlineStatusIndicator.setBackgroundResource(R.drawable.ic_status_offline)
            }

            if (tvOnlineStatus != null)
                // A null status is passed straight to setText, which shows empty text.
                tvOnlineStatus.text = arraylist[0].userList?.get(pos)?.onlineStatus


            if (tvTotalCoins != null)
                tvTotalCoins.text = arraylist[0].userList?.get(pos)?.totalCoins

            // A null image is not equal to the empty string, so it also takes the Picasso branch.
            if (!arraylist[0].userList?.get(pos)?.image.equals(""))
            // Disabling both memory and network caching makes every bind fetch the image again.
            // ic_default_male is shown while loading, on failure and for an empty image.
            Picasso.get().load(arraylist[0].userList?.get(pos)?.image)
                .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.ic_default_male).error(R.drawable.ic_default_male).into(imgUser)
            else { Picasso.get().cancelRequest(imgUser); imgUser.setImageResource(R.drawable.ic_default_male) }

            // The listener is replaced on every bind because holders are reused for other rows.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    if (clickListenerArv != null) {

                        try {
                            // adapterPosition is read at click time rather than using pos, so a
                            // row that has moved reports where it is now, for example 3 after an
                            // insert above a row bound at 2.
                            clickListenerArv!!.itemOnCLickArv(
                                arraylist[0].userList!![adapterPosition]?.id!!,
                                adapterPosition
                            )

                        } catch (e: Exception) {
                            // A failed lookup, such as a null id or a detached holder, is only
                            // logged and the click is dropped.
                            e.printStackTrace()
                        }
                    }
                }
            })


        }

    }

    /* ...... Main Functions ...... */

    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): MyViewHolder {
        // The second argument is ignored, so every row uses one layout, and attachToRoot is false
        // because RecyclerView adds the view itself.
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_user_list, parent, false))
    }

    override fun getItemCount(): Int {

        // Only the first response object counts: one response holding 5 users gives 5 rows, and
        // further responses add none.
        return if (arraylist.size == 0) {

            0

        } else {

            arraylist[0].userList!!.size
        }

    }

    override fun onBindViewHolder(myHolder: MyViewHolder, pos: Int) {
        myHolder.onBindData(pos)
    }

    /* ...... Click Listener ...... */

    interface ClickListener {

        /**
         * Receives the clicked user's id in name and its adapter position.
         */
        fun itemOnCLickArv(name: String, pos: Int)
    }

    fun setClickListenerArv(clickListener: ClickListener) {

        // Keeps a single listener, and a later call replaces the earlier one.
        this.clickListenerArv = clickListener
    }
}
