/*
 * Shows coin purchase plans as RecyclerView rows, all taken from the coinPlanList of the first
 * response object only. onCreateViewHolder inflates each row, and onBindViewHolder passes the
 * position to MyViewHolder.onBindData. That method fills in the coin count, price and image and
 * attaches a click handler. Taps are reported only after a ClickListener is registered through
 * setClickListenerBuyCoins, and the holders share the adapter's arraylist and listener field.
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
import com.prilaza.model.ResponseCoinPlanListDTO

class BuyCoinsVideoCallsListAdapter(
    val context: Context,
    private val arraylist: ArrayList<ResponseCoinPlanListDTO>
) :
    RecyclerView.Adapter<BuyCoinsVideoCallsListAdapter.MyViewHolder>() {

    /**
     * This stays null until setClickListenerBuyCoins is called, so taps made before then are
     * ignored.
     */
    internal var clickListenerArv: ClickListener? = null
    interface ClickListener {
        fun itemOnCLickBuyCoins(name: String, amount: String, pos: Int)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var imgOnlineStatusIndicator: ImageView? = null
        private val tvTotalCoins: TextView = itemView.findViewById<View>(R.id.tvTotalCoins) as TextView
        private val tvPrice: TextView = itemView.findViewById<View>(R.id.tvPrice) as TextView
        private val imgUser: ImageView = itemView.findViewById<View>(R.id.image) as ImageView

        fun onBindData(pos: Int) {
            if (tvTotalCoins != null) {
                tvTotalCoins.text = arraylist[0].coinPlanList?.get(pos)?.totalCoin
            }
            if (tvPrice != null) {
                // The price text is the symbol_indian string followed by the plan price; a null
                // price shows as the text null after the symbol.
                tvPrice.text = "${context.resources.getString(R.string.symbol_indian)}"+"${arraylist[0].coinPlanList?.get(pos)?.price}"
            }
            // Picasso is skipped when coinImage is an empty string, and ic_logo is shown.
            if (!arraylist[0].coinPlanList?.get(pos)?.coinImage.equals("")) {
                // A null coinImage also takes this branch, because null.equals("") is false.
                // Memory and network caches are both bypassed, so the image is fetched again on
                // every bind.
                Picasso.get().load(arraylist[0].coinPlanList?.get(pos)?.coinImage)
                    .memoryPolicy( MemoryPolicy.NO_CACHE )
                    .networkPolicy( NetworkPolicy.NO_CACHE)
                    .placeholder( R.drawable.ic_logo  )
                    .error(R.drawable.ic_logo)
                    .into(imgUser)
            } else {
                // Cancelling matters on a recycled row, because a load started for an earlier plan
                // could otherwise finish later and replace the logo.
                Picasso.get().cancelRequest(imgUser)
                imgUser.setImageResource(R.drawable.ic_logo)
            }
            itemView.setOnClickListener {
                if (clickListenerArv != null) {
                    try {
                        // adapterPosition is read at tap time instead of the bound pos, so the
                        // reported id and price match the row's current place. A null id or price,
                        // or a position of -1, throws, and the catch prints and drops it.
                        clickListenerArv!!.itemOnCLickBuyCoins(arraylist[0].coinPlanList!![adapterPosition].id!!,arraylist[0].coinPlanList!![adapterPosition].price!!,adapterPosition) }
                    catch (e: Exception) { e.printStackTrace() }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_buy_coin_video_calls_list, parent, false)
        )
    }

    override fun getItemCount(): Int {
        // Only arraylist[0] counts, so one response holding 3 plans gives 3 rows and any later
        // entries are ignored; a null coinPlanList in that first entry throws.
        return if (arraylist.size == 0) {
            0
        } else {
            arraylist[0].coinPlanList!!.size
        }
    }

    override fun onBindViewHolder(myHolder: MyViewHolder, pos: Int) {
        myHolder.onBindData(pos)
    }

    fun setClickListenerBuyCoins(clickListener: ClickListener) {
        clickListenerArv = clickListener
    }
}
