/*
 * Shows the followed users held in the first element of arraylist as RecyclerView rows, each with
 * a name, a country, an icon, a follow label and a picture. onBindViewHolder hands each position
 * to MyViewHolder.onBindData, which reads the entry at that position from
 * arraylist[0].followingList. Tapping the follow area posts a request to Const.URL_FOLLOW through
 * the AppController queue. On a success response the handler writes that entry's isFollow into the
 * caller's list and calls notifyItemChanged, so the row is bound again with the new label. Tapping
 * elsewhere on the row passes the entry's id and current position to the registered ClickListener,
 * if one is set.
 */
package com.prilaza.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.prilaza.R
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.model.ResponseFollowingListDTO
import com.prilaza.util.MyPreferenceStore

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * Only element 0 of arraylist is ever read; any further elements add no rows, and whoList affects
 * only the icon.
 */
class FollowingListAdapter(
    val context: Context,
    private val arraylist: ArrayList<ResponseFollowingListDTO>,
    val whoList: String,
    val recyclerView: RecyclerView
) : RecyclerView.Adapter<FollowingListAdapter.MyViewHolder>() {

    var rank: Int = 0
    /**
     * Stays null until setClickListenerArv is called, and while it is null a tap on a row does
     * nothing.
     */
    internal var clickListenerArv: ClickListener? = null

    fun setClickListenerArv(clickListener: ClickListener) {
        this.clickListenerArv = clickListener
    }

    /**
     * Receives the tapped entry's id in name, not its display name, together with the row's
     * adapter position.
     */
    interface ClickListener {
        fun itemOnCLickArv(name: String, pos: Int)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, pos: Int): FollowingListAdapter.MyViewHolder {
        return MyViewHolder(LayoutInflater.from(viewGroup.context).inflate(
            R.layout.item_following_people_list, viewGroup, false))
    }

    /**
     * The row count is the size of the first element's followingList, and an empty outer list
     * gives 0. For example, one DTO holding 5 followed users gives 5 rows, and a second DTO would
     * add none.
     */
    override fun getItemCount(): Int {
        if (arraylist.size == 0) {
            return 0
        } else if (arraylist.get(0).followingList!!.size == 0) {
            return 0
        } else {
            return arraylist.get(0).followingList!!.size
        }
    }

    override fun onBindViewHolder(myViewHolder: FollowingListAdapter.MyViewHolder, pos: Int) {
        myViewHolder.onBindData(pos)
    }


    /**
     * Declared inner so it can read the adapter's arraylist, whoList and clickListenerArv
     * directly.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView
        private val tvCountry: TextView
        private val imgUser: ImageView
        private val tvCoins: TextView
        private val imgIconHeart: ImageView
        private val card_view: CardView
        private val llFollowing: LinearLayout

        /**
         * Views are looked up once per holder and reused each time the holder is recycled for
         * another row.
         */
        init {
            tvName = itemView.findViewById(R.id.tvName)
            tvCountry = itemView.findViewById(R.id.tvCountry)
            imgUser = itemView.findViewById(R.id.imgUser)
            imgIconHeart = itemView.findViewById(R.id.imgIconHeart)
            tvCoins = itemView.findViewById(R.id.tvCoins)
            card_view = itemView.findViewById(R.id.card_view)
            llFollowing = itemView.findViewById(R.id.llFollowing)
        }

        /**
         * Every view and both click listeners are set again on each bind, because a recycled
         * holder still carries whatever its previous row set.
         */
        fun onBindData(pos: Int) {

            // The female list shows a heart icon, any other list a coin icon
            if (whoList.equals("female")) {
                imgIconHeart.setBackgroundResource(R.drawable.ic_heart_96)
            } else {
                imgIconHeart.setBackgroundResource(R.drawable.ic_coin_96)
            }

            tvName?.let {
                // String concatenation turns a null name into the text "null" rather than leaving
                // the view empty.
                it.text = "" + arraylist.get(0).followingList?.get(pos)?.name
            }
            tvCountry?.let {
                it.text = "" + arraylist.get(0).followingList?.get(pos)?.country
            }

            // Every row listed is followed until an unfollow from it succeeds.
            tvCoins.text = if (arraylist.get(0).followingList?.get(pos)?.isFollow == "false") "Follow" else "Following"

            // An empty image string skips loading and shows the default picture. Both NO_CACHE
            // policies make Picasso fetch the picture again on every bind instead of reusing a
            // cached copy.
            if (arraylist.get(0).followingList?.get(pos)?.image != "") {
                Picasso.get()
                    .load(
                        arraylist.get(0).followingList?.get(
                            pos
                        )?.image
                    )
                    .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(
                        NetworkPolicy.NO_CACHE
                    )
                    .placeholder(R.drawable.ic_default_female)
                    .error(R.drawable.ic_default_female)
                    .into(imgUser)
            } else {
                // Cancelling first stops a load started by this holder's earlier row from
                // finishing later and replacing the default picture.
                Picasso.get().cancelRequest(imgUser)
                imgUser.setImageResource(R.drawable.ic_default_female)
            }

            // Toggles following of this user on the server and updates the label
            llFollowing.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    // The request captures pos from bind time. It is sent through the
                    // AppController queue, and the row's state only changes once the server
                    // answers.
                    val postRequest =
                        object : StringRequest(Request.Method.POST,
                            Const.URL_FOLLOW,
                            Response.Listener { response ->
                                run {
                                    if (response != null) {
                                        try {
                                            Log.e("res> ", response.toString())
                                            val jsonObject = JSONObject(response)
                                            // A missing status or message becomes an empty string.
                                            // A missing status then falls through to the last
                                            // branch, which shows a toast with the message and
                                            // changes nothing.
                                            val status =
                                                if (jsonObject.has(
                                                        Const.KEY_STATUS
                                                    )
                                                ) jsonObject.getString(
                                                    Const.KEY_STATUS
                                                ) else ""
                                            val message =
                                                if (jsonObject.has(
                                                        Const.KEY_MESSAGE
                                                    )
                                                ) jsonObject.getString(
                                                    Const.KEY_MESSAGE
                                                ) else ""
                                            // Success is checked before failure. Which state to
                                            // keep depends on the server's message text. Only
                                            // "Unfollow successfully" (ignoring case) shows
                                            // "Follow", and any other success message shows
                                            // "Following".
                                            if (status.equals(Const.KEY_SUCCESS)) {

                                                if (message.equals("Unfollow successfully", true)) {
                                                    arraylist.get(0).followingList?.get(pos)?.isFollow = "false"
                                                } else {
                                                    arraylist.get(0).followingList?.get(pos)?.isFollow = "true"
                                                }
                                                // Rebinding this position runs onBindData again,
                                                // which refreshes the label. For example, the
                                                // message "UNFOLLOW SUCCESSFULLY" sets isFollow to
                                                // "false", and the row then reads "Follow".
                                                notifyItemChanged(pos)

                                            } else if (status.equals(Const.KEY_FAILURE)) {
                                                // The failure branch and the unknown-status branch
                                                // behave the same way: they show the server's
                                                // message and leave isFollow as it was.
                                                Toast.makeText(context, message, Toast.LENGTH_LONG)
                                                    .show()
                                            } else {
                                                Toast.makeText(context, message, Toast.LENGTH_LONG)
                                                    .show()
                                            }
                                        } catch (e: JSONException) {
                                            // A malformed response is only logged, so the row
                                            // keeps its previous state.
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            },
                            Response.ErrorListener { error: VolleyError ->
                                Toast.makeText(
                                    context,
                                    "" + "Not able to connect server, Please try again ! Retry",
                                    Toast.LENGTH_LONG
                                ).show()
                            }) {
                            // Volley calls this when it builds the POST body. The body carries
                            // three form fields: the app key, the signed-in user's id read from
                            // preferences, and the id of this row's user.
                            override fun getParams(): MutableMap<String, String> {
                                val params: MutableMap<String, String> = HashMap()
                                params["app_key"] = Const.AUTHENTICATION_TOKEN
                                params.put(
                                    Const.KEY_ID,
                                    MyPreferenceStore.getPreference(context)
                                        .getString(MyPreferenceStore.PREF_ID)
                                )
                                params.put(
                                    Const.KEY_USER_ID,
                                    arraylist.get(0).followingList?.get(pos)?.id!!
                                )
                                return params
                            }
                        }
                    // Because of the safe call, a null AppController instance means the request is
                    // never sent and no message is shown.
                    AppController.getInstance()?.addToRequestQueue(postRequest)
                }

            })

            // The row tap reads adapterPosition when the click happens, not the pos from bind
            // time. Any exception from the lookup or from the listener, such as an index of -1
            // while the row has no position, is caught and only printed.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (clickListenerArv != null) {
                        try {
                            clickListenerArv?.itemOnCLickArv(
                                arraylist[0].followingList?.get(adapterPosition)?.id!!,
                                adapterPosition
                            )
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })


        }
    }
}
