/*
 * Binds the payment records found in the paymentList of the first element of the backing list into
 * rows that show an ID, a coin count, a date and a price, and reports row taps to a listener.
 * getItemCount and onBindData both read only arraylist[0].paymentList, so any later elements are
 * ignored. Taps reach the caller only after setClickListenerArv has stored a listener.
 */
package com.prilaza.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilaza.R
import com.prilaza.model.ResponsePaymentHostoryDTO

@SuppressLint("SetTextI18n")
class PaymentHistoryListAdapter(val context: Context, private val arraylist: ArrayList<ResponsePaymentHostoryDTO>) :
    RecyclerView.Adapter<PaymentHistoryListAdapter.MyViewHolder>() {

    internal var clickListenerArv: ClickListener? = null
    var rank: Int = 0

    interface ClickListener {
        fun itemOnCLickArv(name: String, pos: Int)
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): MyViewHolder {

        val v = LayoutInflater.from(p0.context).inflate(
            R.layout.item_payment_history_layout, p0, false
        )
        return MyViewHolder(v)
    }

    /**
     * Returns 0 for an empty outer list, otherwise the size of the first element's paymentList; a
     * null paymentList throws from the !!. One DTO holding 5 payments gives 5.
     */
    override fun getItemCount(): Int {
        return if (arraylist.size == 0) {
            0
        } else if (arraylist[0].paymentList!!.size == 0) {
            0
        } else {
            arraylist[0].paymentList!!.size
        }
    }

    override fun onBindViewHolder(myHolder: MyViewHolder, pos: Int) {
        return myHolder.onBindData(pos)
    }

    fun setClickListenerArv(
        clickListener: ClickListener
    ) {
        clickListenerArv = clickListener
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var tvId: TextView? = itemView.findViewById<View>(R.id.tvId) as TextView
        private var tvNoOfCoins: TextView? = itemView.findViewById<View>(R.id.tvNoOfCoins) as TextView
        private var tvDate: TextView? = itemView.findViewById<View>(R.id.tvDate) as TextView
        private var tvPrice: TextView? = itemView.findViewById<View>(R.id.tvPrice) as TextView

        fun onBindData(pos: Int) {

            tvId?.let {
                // A null list or id makes the safe calls yield null, and concatenation renders it
                // as "Payment ID : null".
                val data = "Payment ID : " + arraylist.get(0).paymentList?.get(pos)?.id
                it.text = data
            }

            tvNoOfCoins?.let {
                // A coin value of 25 shows "+25 Coins"; a null value shows "+null Coins".
                val data =
                    "+" + arraylist.get(0).paymentList?.get(pos)?.coin.toString() + " Coins"
                it.text = data
            }

            tvDate?.let {
                val data = arraylist.get(0).paymentList?.get(pos)?.createdDate.toString()
                it.text = data
            }

            tvPrice?.let {
                // The amount follows the symbol_indian string resource and a space, so an amount
                // of 99 shows that symbol, then " 99".
                val data =
                    context.resources.getString(R.string.symbol_indian) + " " + arraylist.get(0).paymentList?.get(
                        pos
                    )?.amount.toString()
                it.text = data
            }


            // The listener is set again on every bind and reads adapterPosition when tapped, not
            // the bound pos. A null id or a stale position throws inside the try, and the tap is
            // dropped with only a printed stack trace.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (clickListenerArv != null) {
                        try {
                            clickListenerArv!!.itemOnCLickArv(
                                arraylist.get(0)?.paymentList!![adapterPosition]?.id!!,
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

}
