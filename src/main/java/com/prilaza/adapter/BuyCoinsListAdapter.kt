/*
 * Shows coin purchase plans in a RecyclerView, one row per plan. Every row comes from the
 * coinPlanList of the first element of the supplied list, and any further elements are ignored.
 * Each bind sets the coin count and price text and loads the plan and offer images with Picasso.
 * It also installs a tap handler that reports the plan's id, price and position to the registered
 * ClickListener.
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

class BuyCoinsListAdapter (
    val context: Context,
    private val arraylist: ArrayList<ResponseCoinPlanListDTO>
)
    : RecyclerView.Adapter<BuyCoinsListAdapter.MyViewHolder>(){

    /**
     * This stays null until setClickListenerArv is called, and while it is null, taps on a row do
     * nothing.
     */
    internal var clickListenerArv: ClickListener?= null


    fun setClickListenerArv(clickListener: ClickListener){
        clickListenerArv = clickListener
    }



    override    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuyCoinsListAdapter.MyViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // still gives the row its layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_buy_coin_list,parent,false)
        return MyViewHolder(view)
    }

    override    fun getItemCount(): Int {
        // For example, an empty outer list gives 0 rows, and a first element holding 5 plans gives
        // 5. If the list is non-empty but its first element has a null coinPlanList, the !! throws
        // here.
        return if(arraylist.size == 0) {
            0
        }else{
            arraylist[0].coinPlanList!!.size
        }
    }


    override    fun onBindViewHolder(myHolder: BuyCoinsListAdapter.MyViewHolder, pos: Int) {

        myHolder.onBindData(pos)

    }



    inner class MyViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var imgOnlineStatusIndicator: ImageView? = null
        private val tvPrice: TextView
        private val imgUser:ImageView
        private val imgOfferImage:ImageView
        private val tvTotalCoins: TextView

        init {
            imgUser = itemView.findViewById<View>(R.id.imgUser) as ImageView
            tvPrice = itemView.findViewById<View>(R.id.tvPrice) as TextView
            imgOfferImage = itemView.findViewById<View>(R.id.imgOfferImage) as ImageView
            tvTotalCoins = itemView.findViewById<View>(R.id.tvTotalCoins) as TextView


        }





        fun onBindData(pos: Int) {


            tvTotalCoins?.let {

                tvTotalCoins.text = arraylist[0].coinPlanList?.get(pos)?.totalCoin
            }

            tvPrice?.let {
                // The currency symbol string comes before the price, so a price of 99 shows as
                // that symbol followed by 99.
                tvPrice.text = context.getResources().getString(R.string.symbol_indian)+""+
                               arraylist[0].coinPlanList?.get(pos)?.price}



            // Only an empty string skips the load and shows ic_logo; a null image value still
            // reaches Picasso.
            if(arraylist[0].coinPlanList?.get(pos)?.coinImage != "")
            {

                // Both the memory and network caches are bypassed, so every bind fetches the image
                // again; ic_logo shows while it loads and if it fails.
                Picasso.get().load(arraylist[0].coinPlanList?.get(pos)?.coinImage)
                    .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(
                        NetworkPolicy.NO_CACHE
                    )
                        .placeholder(R.drawable.ic_logo)
                        .error(R.drawable.ic_logo)
                            .into(imgUser)

            } else {
                // Cancelling matters on recycled rows, because an earlier load still running for
                // this view would otherwise replace the logo.
                Picasso.get().cancelRequest(imgUser)
                imgUser.setImageResource(R.drawable.ic_logo)
            }
            if(arraylist[0].coinPlanList?.get(pos)?.offerImage != "")
            {

                Picasso.get().load(arraylist[0].coinPlanList?.get(pos)?.offerImage)
                    .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(
                        NetworkPolicy.NO_CACHE
                    )
                        .placeholder(R.drawable.ic_logo)
                        .error(R.drawable.ic_logo)
                            .into(imgOfferImage)

            } else {
                Picasso.get().cancelRequest(imgOfferImage)
                imgOfferImage.setImageResource(R.drawable.ic_logo)
            }

            // The handler reads adapterPosition at tap time instead of the bound pos, so it
            // follows later moves. A row no longer in the adapter gives -1, and the resulting
            // index error is caught below, as is any null hit by the !! calls.
            itemView.setOnClickListener {
                if(clickListenerArv != null){
                    try{

                        clickListenerArv!!.itemOnCLickArv(arraylist[0].coinPlanList!![adapterPosition]?.id!!,
                                                          arraylist[0].coinPlanList!![adapterPosition]?.price!!,
                                                          adapterPosition)
                    }catch (e: Exception){
                        e.printStackTrace()
                    }

                }
            }



        }
    }

    /**
     * Implementations receive the plan id as name, its price as amount, and the row position.
     */
    interface ClickListener {
        fun itemOnCLickArv(
            name: String,
            amount: String,
            pos: Int)

    }



}
