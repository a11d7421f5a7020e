/*
 * Renders a ranking from the hostList of the first element of the backing list, showing each
 * host's name, country, total coins, rank marker and photo, with the heart or coin icon chosen by
 * whoList. Position 0 is counted but its card is hidden. Positions 1 and 2 get badge drawables,
 * and later positions show a number. A tapped row sends the host's id and adapter position to the
 * listener stored by setClickListenerArv.
 */
package com.prilaza.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.prilaza.R
import com.prilaza.model.ResponseHostListDTO

@SuppressLint("SetTextI18n")
class RankingPeopleListAdapter(
    val context: Context,
    private val arraylist: ArrayList<ResponseHostListDTO>,
    val whoList: String
) : RecyclerView.Adapter<RankingPeopleListAdapter.MyViewHolder>() {

    internal var clickListenerArv: ClickListener? = null
    /**
     * This single field is shared by all holders and is overwritten on each bind from position 3
     * onward, so it holds only the rank that was written last.
     */
    var rank: Int = 0

    interface ClickListener {
        fun itemOnCLickArv(name: String, pos: Int)
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): MyViewHolder {

        val v = LayoutInflater.from(p0.context).inflate(
            R.layout.item_ranking_people_list, p0, false
        )
        return MyViewHolder(v)
    }

    /**
     * The count includes the hidden position 0, so it equals the hostList size. A null hostList
     * throws from the !!.
     */
    override fun getItemCount(): Int {
        return if (arraylist.size == 0) {
            0
        } else if (arraylist[0].hostList!!.size == 0) {
            0
        } else {
            arraylist[0].hostList!!.size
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

        private var tvName: TextView? = itemView.findViewById<View>(R.id.tvName) as TextView
        private var tvCountry: TextView? = itemView.findViewById<View>(R.id.tvCountry) as TextView
        private var imgUser: ImageView? = itemView.findViewById<View>(R.id.imgUser) as ImageView
        private var imgIconHeart: ImageView? = itemView.findViewById<View>(R.id.imgIconHeart) as ImageView
        private var tvCoins: TextView? = itemView.findViewById<View>(R.id.tvCoins) as TextView
        private var tvRankNumber: TextView? = itemView.findViewById<View>(R.id.tvRankNumber) as TextView
        private var card_view: CardView? = itemView.findViewById<View>(R.id.card_view) as CardView

        fun onBindData(pos: Int) {

            // The first entry is not shown in this list
            if (pos == 0) {
                card_view!!.visibility = View.GONE
            } else {
                card_view!!.visibility = View.VISIBLE

                // The comparison is exact and case-sensitive, so any other value, such as
                // "Female", gets the coin icon.
                if (whoList.equals("female")) {
                    imgIconHeart!!.setBackgroundResource(R.drawable.ic_heart_96)
                } else {
                    imgIconHeart!!.setBackgroundResource(R.drawable.ic_coin_96)
                }

                tvName?.let {
                    // Prefixing "" turns a null name or country into the text "null" instead of an
                    // empty field.
                    val data = "" + arraylist.get(0).hostList?.get(pos)?.name
                    it.text = data
                }

                tvCountry?.let {
                    val data = "" + arraylist.get(0).hostList?.get(pos)?.country
                    it.text = data
                }

                tvCoins?.let {
                    val data =
                        arraylist.get(0).hostList?.get(pos)?.totalCoins
                    it.text = data
                }

                // The badge names follow the same pos + 1 numbering as the numbered rows, so pos 1
                // gets ic_rank_2 and pos 2 gets ic_rank_3.
                if (pos == 1) {
                    tvRankNumber!!.setBackgroundResource(R.drawable.ic_rank_2)
                    // The text is cleared so that a number left by a recycled row from position 3
                    // or later doesn't show on top of the badge.
                    tvRankNumber!!.text = ""
                }

                if (pos == 2) {
                    tvRankNumber!!.setBackgroundResource(R.drawable.ic_rank_3)
                    tvRankNumber!!.text = ""
                }

                // Positions 1 and 2 get badge drawables and no number. From pos 3 on the number is
                // pos + 1, so pos 3 shows "4"; a recycled row drops its badge.
                if (pos >= 3) {
                    rank = pos + 1
                    tvRankNumber!!.text = "" + rank
                    tvRankNumber!!.background = null
                }

                // Only an empty string skips the load and shows the default picture. A null image
                // is not equal to "" and still goes to Picasso.
                if (!arraylist.get(0).hostList?.get(pos)?.image.equals("")) {
                    // With both NO_CACHE policies, Picasso skips its caches and fetches the image
                    // again on every bind. ic_default_female is shown while loading and on error,
                    // whatever whoList is.
                    Picasso.get().load(arraylist.get(0).hostList?.get(pos)?.image)
                        .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(
                            R.drawable.ic_default_female
                        )
                        .error(R.drawable.ic_default_female).into(imgUser)
                } else {
                    // Cancelling stops a load started when this recycled holder showed another
                    // row. Without it, that load could finish later and replace the default
                    // picture.
                    Picasso.get().cancelRequest(imgUser!!)
                    imgUser!!.setImageResource(R.drawable.ic_default_female)
                }

                // The listener is set again on every visible bind and reads adapterPosition when
                // tapped. A null id or a stale position throws inside the try, and the exception
                // is printed rather than passed on.
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (clickListenerArv != null) {
                            try {
                                clickListenerArv!!.itemOnCLickArv(
                                    arraylist.get(0)?.hostList!![adapterPosition]?.id!!,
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

}
