/*
 * Shows country names as a list in which one row at a time is highlighted. clickPosCurrent holds
 * the highlighted index, and each bind styles its row by comparing the row's position with it. A
 * tap calls the registered ClickListenerFilter with the name and position, then moves the
 * highlight and redraws the rows through the adapter of the RecyclerView passed in.
 */
package com.prilaza.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prilaza.R

class FilterCountryListAdapter( val context: Context, private var arraylist: ArrayList<String>, private val rvFilter: RecyclerView) :
    RecyclerView.Adapter<FilterCountryListAdapter.MyViewHolder>(){

    /**
     * Starts at 0, so the first name is highlighted before any tap.
     */
    var clickPosCurrent = 0
    internal var clickListenerFilter: ClickListenerFilter? = null

    //custom listener
    interface ClickListenerFilter{
        fun itemOnCLickFilter(name: String, pos: Int)
    }

    inner class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        private var tvCountryName: TextView? = null

        init {
            tvCountryName = itemView.findViewById<View>(R.id.tvCountryName) as TextView
        }

        fun onBindData(pos: Int){
            if (tvCountryName!=null){
                tvCountryName!!.text =  ""+ arraylist[pos]!!
            }

            if (clickPosCurrent==pos) {
                tvCountryName!!.setBackgroundResource(R.drawable.shape_btn_round_white)
                tvCountryName!!.setTextColor(context.resources.getColor(R.color.colorPrimary))
            }else{
                tvCountryName!!.setBackgroundResource(android.R.color.transparent)
                tvCountryName!!.setTextColor(context.resources.getColor(R.color.colorWhite))
            }


            // The listener runs before clickPosCurrent changes. With no listener set, a tap
            // neither notifies nor moves the highlight. Example: tapping row 3 while row 0 is
            // highlighted calls the listener with (name, 3); after the redraw, row 0 is
            // transparent with white text and row 3 has the white round background with
            // primary-colour text.
            tvCountryName!!.setOnClickListener {
                try {
                    if (clickListenerFilter!=null) {
                        clickListenerFilter!!.itemOnCLickFilter(arraylist[adapterPosition]!!, adapterPosition)
                        clickPosCurrent = adapterPosition
                        rvFilter.adapter!!.notifyDataSetChanged()
                    }

                }catch (E: Exception){
                    E.printStackTrace()
                }

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val layoutView = inflater.inflate(R.layout.item_filter_country_list, parent, false)
        return MyViewHolder( layoutView)

    }

    override fun getItemCount(): Int {
        return arraylist.size
    }

    override fun onBindViewHolder(myHolder: MyViewHolder, pos: Int) {
        myHolder.onBindData(pos)

    }


    fun setClickListenerFilter(clickListener: ClickListenerFilter) {
        clickListenerFilter = clickListener
    }


}
