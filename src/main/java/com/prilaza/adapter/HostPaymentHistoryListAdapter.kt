/*
 * Shows each entry of the first DTO's hostPaymentList as a row with its payment id, date and
 * amount, and further DTOs are ignored. Rows are inflated from item_host_payment_history_layout
 * and bound with text only.
 */
package com.prilaza.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilaza.R
import com.prilaza.model.ResponseHostPaymentHistoryDTO

class HostPaymentHistoryListAdapter(
    val context: Context,
    private val arraylist: ArrayList<ResponseHostPaymentHistoryDTO>
) :
    RecyclerView.Adapter<HostPaymentHistoryListAdapter.MyViewHolder>() {
    internal var clickListenerArv: ClickListener? = null
    var rank = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_host_payment_history_layout, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Zero for an empty outer list or an empty payment list, else that list's size; a null
        // hostPaymentList throws on !!.
        return if (arraylist.size == 0) {
            0
        }
        else if(arraylist[0].hostPaymentList!!.size==0){
            0
        }
        else arraylist[0].hostPaymentList!!.size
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
        private val tvItem: TextView?
        private val tvPrice: TextView?
        private val tvDate: TextView?
        init {
            // tvItem binds the tvId view; each cast throws if the layout lacks its id.
            tvItem = itemView.findViewById<View>(R.id.tvId) as TextView
            tvPrice = itemView.findViewById<View>(R.id.tvPrice) as TextView
            tvDate = itemView.findViewById<View>(R.id.tvDate) as TextView
        }
        fun onBindData(pos: Int) {
            if (tvItem != null) {
                // String templates turn a missing entry or field into the word null, e.g. "Payment
                // ID : null".
                tvItem.text = "Payment ID : ${arraylist[0].hostPaymentList?.get(pos)?.hostPaymentId}"
            }
            if (tvDate != null) {
                // paymentDate is shown as stored, with no formatting applied.
                tvDate.text = "${arraylist[0].hostPaymentList?.get(pos)?.paymentDate}"
            }
            if (tvPrice != null) {
                // An amount of 500 renders as the symbol_indian string, one space, then 500.
                tvPrice.text = "${context.resources.getString(R.string.symbol_indian)} ${arraylist[0].hostPaymentList?.get(pos)?.amount}"
            }
        }
    }
}
