/*
 * Lists VIP plans, each row showing a duration and a price, drawn from the vipPlanList of the
 * first response object in arraylist. Rows are inflated in onCreateViewHolder and filled by
 * MyViewHolder.onBindData, which also wires taps to the ClickListener supplied through
 * setClickListenerArv.
 */
package com.prilaza.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prilaza.R
import com.prilaza.model.ResponseVipCoinsDTO

class BuyVipCoinsListAdapter(
    val context: Context,
    private val arraylist: ArrayList<ResponseVipCoinsDTO>
) :
    RecyclerView.Adapter<BuyVipCoinsListAdapter.MyViewHolder>() {

    internal var clickListenerArv: ClickListener? = null
    interface ClickListener {
        fun itemOnCLickArv(name: String, amount: String, pos: Int)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvDuration: TextView = itemView.findViewById<View>(R.id.tvDuration) as TextView
        private val tvPrice: TextView = itemView.findViewById<View>(R.id.tvPrice) as TextView

        fun onBindData(pos: Int) {
            if (tvDuration != null) {
                tvDuration.text = arraylist[0].vipPlanList?.get(pos)?.duration
            }
            if (tvPrice != null) {
                // The text is symbol_indian followed by the price, and a null price shows as null.
                tvPrice.text = "${context.resources.getString(R.string.symbol_indian)}"+"${arraylist[0].vipPlanList?.get(pos)?.price}"
            }
            itemView.setOnClickListener {
                if (clickListenerArv != null) {
                    try {
                        // When tapped, this reads the plan at adapterPosition and reports its id
                        // and price. A missing id or price, or a stale position, raises an
                        // exception that is printed and dropped.
                        clickListenerArv!!.itemOnCLickArv(arraylist[0].vipPlanList!![adapterPosition].id!!,arraylist[0].vipPlanList!![adapterPosition].price!!,adapterPosition) }
                    catch (e: Exception) { e.printStackTrace() }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_buy_vip_coin_list, parent, false)
        )
    }

    override fun getItemCount(): Int {
        // The row count is the size of the first response's vipPlanList, or 0 when arraylist is
        // empty.
        return if (arraylist.size == 0) {
            0
        } else {
            arraylist[0].vipPlanList!!.size
        }
    }

    override fun onBindViewHolder(myHolder: MyViewHolder, pos: Int) {
        myHolder.onBindData(pos)
    }

    fun setClickListenerArv(clickListener: ClickListener) {
        clickListenerArv = clickListener
    }
}
