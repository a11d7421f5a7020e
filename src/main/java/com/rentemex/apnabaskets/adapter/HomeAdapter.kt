/*
 * Feeds a RecyclerView a fixed count of 50 rows, each inflated from single_home_layout and wrapped
 * in a view holder whose bind step receives only the row position.
 */
package com.rentemex.apnabaskets.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.prilaza.R

class HomeAdapter(val context: Context):RecyclerView.Adapter<HomeAdapter.MyViewHolder>()
{


    internal var clickListenerArv:ClickListener? = null
    var  flag=0


    fun setClickListenerArv( clickListener:ClickListener)
    {
        this.clickListenerArv=clickListener


    }

    interface  ClickListener
    {
        fun itemOnCLickArv(arvAmt:String,pos: Int)
    }




    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder
    {

        // Passing the parent with attachToRoot false resolves the root's layout params against the
        // list while leaving the RecyclerView to attach the row itself.
        val view= LayoutInflater.from(parent.context).inflate(R.layout.single_home_layout,parent,false)
        return MyViewHolder(view)

    }

    override fun onBindViewHolder(myHolder: MyViewHolder, pos: Int)
    {
        myHolder.onBindData(pos)
    }

    override fun getItemCount(): Int
    {

        // The count does not depend on any data, so the list always shows positions 0 to 49.
        return 50
    }

    inner class MyViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)
    {
       fun onBindData(pos: Int)
       {





       }


    }
}
