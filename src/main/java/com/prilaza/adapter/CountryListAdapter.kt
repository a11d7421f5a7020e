/*
 * Lists country names from a replaceable list of strings and reports each tap with the tapped name
 * and its position. filterList swaps in a new list and redraws, so getItemCount, binding and click
 * lookups all follow whichever list was supplied last.
 */
package com.prilaza.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prilaza.R
import com.prilaza.model.ResponseCountryListDTO

class CountryListAdapter(
    val context: Context,
    private var arraylist: ArrayList<String>,
    private var arraylistCountryList: ArrayList<ResponseCountryListDTO>
) :
    RecyclerView.Adapter<CountryListAdapter.MyViewHolder>() {

    internal var clickListenerArv: ClickListener? = null
    interface ClickListener {
        fun itemOnCLickArv(name: String, pos: Int)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvCountryName: TextView = itemView.findViewById<View>(R.id.tvCountryName) as TextView
        private val imgCountryFlag: ImageView = itemView.findViewById<View>(R.id.imgCountryFlag) as ImageView

        fun onBindData(pos: Int) {
            if (tvCountryName != null) {
                tvCountryName.text = "${arraylist[pos]}"
            }
            itemView.setOnClickListener {
                if (clickListenerArv != null) {
                    try {
                        // The name is read from the current arraylist at tap time, so after
                        // filtering it comes from the filtered list rather than the list present
                        // at bind.
                        clickListenerArv!!.itemOnCLickArv(arraylist[adapterPosition],adapterPosition) }
                    catch (e: Exception) { e.printStackTrace() }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_country_list, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return arraylist.size
    }

    override fun onBindViewHolder(myHolder: MyViewHolder, pos: Int) {
        myHolder.onBindData(pos)
    }

    fun setClickListenerArv(clickListener: ClickListener) {
        clickListenerArv = clickListener
    }
    
    fun filterList(filterdNames: ArrayList<String>) {
        // The given list becomes the backing list directly, and notifyDataSetChanged rebinds every
        // row because no per-item change is computed. For example, filtering 200 names down to 3
        // leaves 3 rows.
        arraylist = filterdNames
        notifyDataSetChanged()
    }
}
