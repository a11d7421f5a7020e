/*
 * Shows a scrolling list of hosts taken from the hostList of the first ResponseHostListDTO in the
 * given list; any later DTOs are never read. getItemCount sizes the list from that hostList,
 * onCreateViewHolder inflates one row per holder, and onBindViewHolder passes the position to
 * MyViewHolder.onBindData, which fills the host's name, country, age, status, coin total and
 * photo. A ClickListener set through setClickListenerArv receives the tapped host's id and
 * position; with none set, taps do nothing.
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
import com.prilaza.model.ResponseHostListDTO

class DiscoverPeopleListAdapter( val context: Context, private val arraylist: ArrayList<ResponseHostListDTO>) :
    RecyclerView.Adapter<DiscoverPeopleListAdapter.MyViewHolder>(){


    /**
     * Read when a row is tapped, not when it is bound, so a listener set after the rows are shown
     * still receives taps.
     */
    internal var clickListenerArv: ClickListener? = null

    //custom listener
    interface ClickListener{
        fun itemOnCLickArv(name: String, pos: Int)
    }

    inner class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        private var tvName: TextView? = null
        private var tvCountry: TextView? = null
        private var tvAge: TextView? = null
        private var imgUser: ImageView? = null
        private var imgOnlineStatusIndicator: ImageView? = null
        private var tvOnlineStatus: TextView? = null
        private var tvTotalDiamomd: TextView? = null
        init {
            tvName = itemView.findViewById<View>(R.id.tvName) as TextView
            tvCountry = itemView.findViewById<View>(R.id.tvCountry) as TextView
            tvAge = itemView.findViewById<View>(R.id.tvAge) as TextView
            imgUser = itemView.findViewById<View>(R.id.imgUser) as ImageView
            imgOnlineStatusIndicator = itemView.findViewById<View>(R.id.imgOnlineStatusIndicator) as ImageView
            tvOnlineStatus = itemView.findViewById<View>(R.id.tvOnlineStatus) as TextView
            tvTotalDiamomd = itemView.findViewById<View>(R.id.tvTotalDiamomd) as TextView
        }

        /**
         * Rows are recycled, so every field is rewritten on each bind, including the fallback
         * status icon and picture, so that nothing from a previously shown host stays visible.
         */
        fun onBindData(pos: Int){
            if (tvName!=null){
                // Prefixing "" makes a String of any value; a null name shows as the text null.
                tvName!!.text =  ""+ arraylist[0].hostList?.get(pos)?.name
            }
            if (tvCountry!=null){
                tvCountry!!.text =  ""+ arraylist[0].hostList?.get(pos)?.country
            }
            if (tvAge!=null){
                tvAge!!.text =  ""+ arraylist[0].hostList?.get(pos)?.age
            }

            // Status text is matched ignoring case; any value other than these three shows the
            // layout's offline indicator.
            if (arraylist[0].hostList?.get(pos)?.onlineStatus.equals("Online",true)){
                imgOnlineStatusIndicator?.setBackgroundResource(R.drawable.ic_online_green)
            }else if (arraylist[0].hostList?.get(pos)?.onlineStatus.equals("Busy",true)){
                imgOnlineStatusIndicator?.setBackgroundResource(R.drawable.ic_status_busy)
            }else if (arraylist[0].hostList?.get(pos)?.onlineStatus.equals("Offline",true)){
                imgOnlineStatusIndicator?.setBackgroundResource(R.drawable.ic_status_offline)
            }else{
                imgOnlineStatusIndicator?.setBackgroundResource(R.drawable.ic_status_offline)
            }

            if (tvOnlineStatus!=null){
                // The status is shown in its original case, even though the icon match above
                // ignores case.
                tvOnlineStatus!!.text = arraylist[0].hostList?.get(pos)?.onlineStatus
            }

            if (tvTotalDiamomd!=null){
                tvTotalDiamomd!!.text = arraylist[0].hostList?.get(pos)?.totalCoins
            }

            // A null image is not equal to "", so it takes the Picasso branch rather than the
            // default picture.
            val image = arraylist[0].hostList?.get(pos)?.image
            // An empty image string skips the load and shows the default picture.
            if (!image.equals("")) {
                // With both caches turned off, every bind fetches the photo again; the default
                // picture shows while it loads and if it fails.
                Picasso.get().load(image)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.ic_default_female)
                    .error(R.drawable.ic_default_female)
                    .into(imgUser)
            } else {
                // Cancelling first stops an earlier load still running for this recycled view from
                // replacing the default picture later.
                Picasso.get().cancelRequest(imgUser!!)
                imgUser!!.setImageResource(R.drawable.ic_default_female)
            }


            //onItemOnClick on every item
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (clickListenerArv != null) {
                        try {
                            clickListenerArv!!.itemOnCLickArv(arraylist[0].hostList!![adapterPosition]?.id!!, adapterPosition)
                        } catch (Ex: Exception) {
                            Ex.printStackTrace()
                        }
                    }
                }
            })


        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val layoutView = inflater.inflate(R.layout.item_discover_people_list, parent, false)
        return MyViewHolder( layoutView)

    }

    /**
     * For example, one DTO holding 12 hosts gives 12; an empty arraylist gives 0.
     */
    override fun getItemCount(): Int {
        if (arraylist.size==0){
            return 0
        }else if (arraylist[0].hostList!!.size==0){
            return 0
        }else{
            return arraylist[0].hostList!!.size
        }
    }

    override fun onBindViewHolder(myHolder: MyViewHolder, pos: Int) {
        myHolder.onBindData(pos)

    }


    fun setClickListenerArv(clickListener: ClickListener) {
        clickListenerArv = clickListener
    }


}
