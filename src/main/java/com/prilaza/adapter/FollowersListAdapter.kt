/*
 * Shows the people held in the first entry's followersList as cards with a name, country, photo
 * and a Follow or Following label, and lets each card follow or unfollow that person. Binding
 * reads only arraylist[0], so any later entries are never shown. A tap on the follow area posts a
 * Volley form request through AppController's queue. On a success reply the person's isFollow
 * string is rewritten and the row is bound again. A tap elsewhere on the card is passed to a
 * ClickListener registered through setClickListenerArv.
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
import com.android.volley.toolbox.StringRequest
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.prilaza.R
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.model.ResponseFollowrsListDTO
import com.prilaza.util.MyPreferenceStore

import org.json.JSONException
import org.json.JSONObject

/**
 * whoList only picks the icon drawn on each card; arraylist is shared with the bind code and is
 * changed in place when a follow reply arrives.
 */
class FollowersListAdapter(val context: Context,internal val arraylist: ArrayList<ResponseFollowrsListDTO>,val whoList: String) : RecyclerView.Adapter<FollowersListAdapter.MyViewHolder>() {

    internal var clickListenerArv: ClickListener? = null
    var rank: Int = 0

    /**
     * Gets the tapped person's id in the name parameter, with the row's adapter position.
     */
    interface ClickListener {
        fun itemOnCLickArv(name: String, pos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_follower_people_list, parent, false)
        return MyViewHolder(itemView)
    }

    /**
     * The row count is the size of the first entry's followersList. For example, one DTO holding 3
     * followers gives 3, and an empty outer list gives 0. A non-empty list whose first
     * followersList is null throws here because of the !! operator.
     */
    override fun getItemCount(): Int {
        if(arraylist.size == 0)
        {
            return 0
        }else{
            if(arraylist[0].followersList!!.size == 0)
            {
                return 0
            }else{
                return arraylist.get(0).followersList!!.size
            }
        }

    }

    override fun onBindViewHolder(myHolder: MyViewHolder, pos: Int) {
        myHolder.onBindData(pos)
    }

    fun setClickListenerArv(clickListener: ClickListener) {
        clickListenerArv = clickListener
    }

    /**
     * Looks up its views once when it is created, then onBindData fills them again each time the
     * holder is reused for a new position.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var tvName: TextView? = null
        private var tvCountry: TextView? = null
        private var imgUser: ImageView? = null
        private var imgIconHeart: ImageView? = null
        var tvCoins: TextView? = null
        private var card_view: CardView? = null
        private var llFollowing: LinearLayout? = null

        init {
            tvName = itemView.findViewById<View>(R.id.tvName) as TextView
            tvCountry = itemView.findViewById<View>(R.id.tvCountry) as TextView
            imgUser = itemView.findViewById<View>(R.id.imgUser) as ImageView
            imgIconHeart = itemView.findViewById<View>(R.id.imgIconHeart) as ImageView
            tvCoins = itemView.findViewById<View>(R.id.tvCoins) as TextView
            card_view = itemView.findViewById<View>(R.id.card_view) as CardView
            llFollowing = itemView.findViewById<View>(R.id.llFollowing) as LinearLayout
        }

        /**
         * Every view is set on each bind, in both branches, so a reused holder keeps nothing from
         * its last row.
         */
        fun onBindData(pos: Int) {

            // Only the exact, case-sensitive value "female" gives the heart icon. Any other value,
            // such as "Female" or "male", gives the coin icon.
            if(whoList.equals("female"))
            {
                imgIconHeart!!.setBackgroundResource(R.drawable.ic_heart_96);
            }else{
                imgIconHeart!!.setBackgroundResource(R.drawable.ic_coin_96);
            }


            // isFollow is a string, and only the exact text "true" shows Following. A null,
            // "false" or any other value shows Follow.
            if(arraylist.get(0).followersList?.get(pos)?.isFollow.equals("true"))
            {
                tvCoins!!.setText("Following")
            }else{
                tvCoins!!.setText("Follow")
            }

            // Joining with "" turns a null name or country into the text "null" instead of an
            // empty label.
            if (tvName != null) tvName!!.setText("" + arraylist.get(0).followersList?.get(pos)?.name)
            if (tvCountry != null) tvCountry!!.setText("" + arraylist.get(0).followersList?.get(pos)?.country)

            // Both caches are bypassed, so the image is fetched again on every bind. An empty
            // image string skips the load and shows the default picture.
            if (arraylist.get(0).followersList?.get(pos)?.image != "") Picasso.get().load(arraylist.get(0).followersList?.get(pos)?.image).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.ic_default_female).error(R.drawable.ic_default_female).into(imgUser)
            else { Picasso.get().cancelRequest(imgUser!!); imgUser!!.setImageResource(R.drawable.ic_default_female) }


            // Each tap posts one follow request; the server's reply decides which state is kept.
            llFollowing!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // A new request is built on every tap, and pos is the position captured when
                    // this row was bound.
                    val stringRequest = object : StringRequest(Request.Method.POST, Const.URL_FOLLOW,

                        Response.Listener { response ->
                            try {
                                if (response != null) {
                                    Log.e("res> ", response.toString())
                                    val obj = JSONObject(response)
                                    // A missing status or message key becomes an empty string. An
                                    // empty status falls through to the last branch below.
                                    val status = if (obj.has(Const.KEY_STATUS)) obj.getString(Const.KEY_STATUS) else ""
                                    val msg = if (obj.has(Const.KEY_MESSAGE)) obj.getString(Const.KEY_MESSAGE) else ""

                                    if (status == Const.KEY_SUCCESS)
                                    {
                                        // Case is ignored here. Any other success message is read
                                        // as now following. The row's follower keeps the new state
                                        // and is bound again, whichever holder shows it now.
                                        if(msg.equals("Unfollow successfully",true))
                                        {
                                            arraylist[0].followersList?.get(pos)?.isFollow = "false"
                                        }else{
                                            arraylist[0].followersList?.get(pos)?.isFollow = "true"
                                        }
                                        notifyItemChanged(pos)

                                    }else if (status == Const.KEY_FAILURE) {
                                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()

                                    }
                                    else {
                                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()

                                    }
                                }
                            }
                            catch (e: JSONException) {
                                e.printStackTrace()
                            }

                        },Response.ErrorListener { error ->
                            Toast.makeText(context, "Not able to connect server, Please try again ! Retry", Toast.LENGTH_LONG).show()
                        })
                    {
                        // Volley calls this to build the POST form body. The body holds the
                        // signed-in user's id from the stored preferences and the id of the person
                        // on this row. A null person id throws at the !! operator while the
                        // request is being sent.
                        override fun getParams(): MutableMap<String, String>? {
                            val params = HashMap<String, String>()

                            params.put("app_key", Const.AUTHENTICATION_TOKEN)
                            params.put(Const.KEY_ID, MyPreferenceStore.getPreference(context).getString(MyPreferenceStore.PREF_ID))
                            params.put(Const.KEY_USER_ID, arraylist[0].followersList?.get(pos)?.id!!)

                            // The app key is left out of the log
                            Log.e(" params", params.filterKeys { it != "app_key" }.toString())
                            return params
                        }
                    }

                    // Adding request to request queue
                    AppController.getInstance()?.addToRequestQueue(stringRequest)
                }

            })



            // Uses adapterPosition at the moment of the tap instead of the bound pos. Any
            // exception, such as a null id or a NO_POSITION index of -1, is caught and printed,
            // and the listener is not called.
            itemView.setOnClickListener {
                if (clickListenerArv != null) {
                    try {
                        clickListenerArv!!.itemOnCLickArv(arraylist[0]?.followersList!!.get(adapterPosition)?.id!!, adapterPosition)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }


}
