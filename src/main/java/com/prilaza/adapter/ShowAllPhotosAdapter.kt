/*
 * Shows a profile's photos as a grid of slots in a RecyclerView, reading only the first profile
 * entry in the list and its imageList. Each bind fills the slot with that image through Picasso,
 * bypassing memory and network caches, or with the default picture when the slot has no image. The
 * same bind posts any pending upload whose flag and image string are held on UploadPicture, and
 * wires the delete and add buttons. A successful delete swaps the first entry for a copy without
 * that image and redraws every slot. The add button opens the UploadPicture screen with the slot
 * position, and the image it leaves there is sent on a later bind.
 */
package com.prilaza.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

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
import com.prilaza.model.ResponseMyProfileDTO
import com.prilaza.util.MyPreferenceStore
import com.prilaza.util.UploadPicture

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * Once the list is non-empty, every bind reads arraylist[0], so the profile entry must sit at
 * index 0; context is used for toasts, the stored user id and starting the upload screen.
 */
class ShowAllPhotosAdapter(
    val context: Context,
    private val arraylist: ArrayList<ResponseMyProfileDTO>,
    val recyclerView: RecyclerView
) : RecyclerView.Adapter<ShowAllPhotosAdapter.MyViewHolder>() {

    internal var clickListenerArv: ClickListener? = null

    /**
     * Inflating with attachToRoot false leaves attaching the row to RecyclerView, as its adapter
     * contract requires.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_show_all_photos, parent, false)
        return MyViewHolder(view)
    }

    // Fixed number of photo slots once the profile has any image
    override fun getItemCount(): Int {
        // Example: an empty list gives 0, an imageList of two images gives 6, so slots 2 to 5 are
        // bound with no image behind them, and a null imageList throws NullPointerException.
        return if (arraylist.size == 0)
            0
        else {
            val imageList = arraylist[0].imageList
            if (imageList != null) {
                if (imageList.size == 0) 0 else 6
            } else {
                throw NullPointerException()
            }
        }
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.onBindData(position)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Kept public because the upload response below loads the returned image into this same
         * view.
         */
        val imgPicture: ImageView = itemView.findViewById(R.id.imgPicture) as ImageView
        private val imgDelete: ImageView = itemView.findViewById(R.id.imgDelete) as ImageView
        private val imgAddPicture: ImageView = itemView.findViewById(R.id.imgAddPicture) as ImageView

        /**
         * Callers pass the adapter position, so pos runs from 0 to 5 and can exceed imageList's
         * last index.
         */
        fun onBindData(pos: Int) {
            val imageList = arraylist[0].imageList
            if (imageList != null) {
                // Loads only when pos falls inside the image list and the entry is not an empty
                // string. Other slots show the default picture.
                if (pos < imageList.size && !arraylist[0].imageList?.get(pos)?.image.equals("")) {
                    Picasso.get().load(arraylist[0].imageList?.get(pos)?.image)
                        .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(R.drawable.ic_default_female)
                        .error(R.drawable.ic_default_female)
                        .into(imgPicture)
                } else {
                    // A recycled holder may still have a load pending from its earlier position;
                    // cancelling it stops that image from replacing the default picture later.
                    Picasso.get().cancelRequest(imgPicture)
                    imgPicture.setImageResource(R.drawable.ic_default_female)
                }
                // A pending upload flagged by UploadPicture is posted from the first bind after
                // it, which clears the flag, so the other slots' binds don't post it again.
                if (UploadPicture.isUpload) {
                    // Volley reads the parameters through getParams when it sends the request, so
                    // the image string is read at that moment, not at bind time.
                    val request = object : StringRequest(
                        Request.Method.POST, Const.URL_ADD_PICTURE,
                        Response.Listener { response ->
                            if (response != null) {
                                try {
                                    Log.e("res> ", response.toString())
                                    val obj = JSONObject(response)
                                    // A reply without a status field yields "", which falls to the
                                    // last branch and shows the message, which may also be "".
                                    val strStatus = if (obj.has(Const.KEY_STATUS)) obj.getString(
                                        Const.KEY_STATUS
                                    ) else ""
                                    val mMessage = if (obj.has(Const.KEY_MESSAGE)) obj.getString(
                                        Const.KEY_MESSAGE
                                    ) else ""
                                    if (strStatus == Const.KEY_SUCCESS) {

                                        val image = if (obj.has(Const.KEY_IMAGE)) obj.getString(
                                            Const.KEY_IMAGE
                                        ) else ""

                                        // The returned image goes into whichever holder was bound
                                        // first after the flag was set, not necessarily the slot
                                        // where the add button was tapped.
                                        Picasso.get().load(image).memoryPolicy(MemoryPolicy.NO_CACHE)
                                            .networkPolicy(NetworkPolicy.NO_CACHE)
                                            .placeholder(R.drawable.ic_default_female)
                                            .error(R.drawable.ic_default_female)
                                            .into(imgPicture)
                                    } else if (strStatus == Const.KEY_FAILURE) {
                                        Toast.makeText(context, mMessage, Toast.LENGTH_LONG).show()

                                    } else {
                                        Toast.makeText(context, mMessage, Toast.LENGTH_LONG).show()
                                    }

                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }

                            }
                        },
                        Response.ErrorListener {
                            // Runs for connection failures and for error HTTP responses alike,
                            // with the same fixed text.
                            Toast.makeText(
                                context,
                                "Not able to connect server, Please try again ! Retry",
                                Toast.LENGTH_LONG
                            ).show()
                        }) {
                        // Volley form-encodes this map as the POST body.
                        override fun getParams(): Map<String, String> {
                            val params = HashMap<String, String>()
                            params["app_key"] = Const.AUTHENTICATION_TOKEN
                            params[Const.KEY_ID] =
                                MyPreferenceStore.getPreference(context)
                                    .getString(MyPreferenceStore.PREF_ID)
                            params[Const.KEY_IMAGE] = UploadPicture.mProfileImage
                            // The app key is removed from the copy that is logged, so only the id
                            // and image reach the log.
                            Log.e(" params", (params - "app_key").toString())
                            return params
                        }
                    }
                    UploadPicture.isUpload = false
                    // If getInstance() returns null the request is never queued, yet the flag
                    // above is already cleared, so the upload is not retried.
                    AppController.getInstance()?.addToRequestQueue(request)
                }

                // The delete request carries the app key, the user id and this slot's image id;
                // on success the slot's picture leaves the list.
                imgDelete.setOnClickListener {
                    // pos and imageList are captured from this bind, so a click after the list
                    // changes but before a rebind refers to the old slot contents.
                    val request = object : StringRequest(
                        Request.Method.POST, Const.URL_REMOVE_PICTURE,
                        Response.Listener { response ->
                            if (response != null) {
                                try {
                                    Log.e("res> ", response.toString())
                                    val obj = JSONObject(response)
                                    val strStatus = if (obj.has(Const.KEY_STATUS)) obj.getString(
                                        Const.KEY_STATUS
                                    ) else ""
                                    val mMessage = if (obj.has(Const.KEY_MESSAGE)) obj.getString(
                                        Const.KEY_MESSAGE
                                    ) else ""
                                    if (strStatus == Const.KEY_SUCCESS) {
                                        // Example: images [a, b, c] with pos 1 become [a, c]. The
                                        // entry is replaced through copy, not changed in place,
                                        // and notifyDataSetChanged rebinds all six slots, so c
                                        // moves to slot 1 and slot 2 falls back to the default.
                                        arraylist[0] = arraylist[0].copy(imageList = imageList.filterIndexed { i, _ -> i != pos })
                                        notifyDataSetChanged()
                                    } else if (strStatus == Const.KEY_FAILURE) {
                                        Toast.makeText(context, mMessage, Toast.LENGTH_LONG).show()

                                    } else {
                                        Toast.makeText(context, mMessage, Toast.LENGTH_LONG).show()
                                    }

                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }

                            }
                        },
                        Response.ErrorListener {
                            Toast.makeText(
                                context,
                                "Not able to connect server, Please try again ! Retry",
                                Toast.LENGTH_LONG
                            ).show()
                        }) {
                        override fun getParams(): Map<String, String> {
                            val params = HashMap<String, String>()
                            params["app_key"] = Const.AUTHENTICATION_TOKEN
                            params[Const.KEY_ID] =
                                MyPreferenceStore.getPreference(context)
                                    .getString(MyPreferenceStore.PREF_ID)
                            // A slot past the end of the list, such as pos 4 with two images,
                            // sends an empty image_id.
                            params["image_id"] = imageList.getOrNull(pos)?.imageID ?: ""

                            Log.e(" params", (params - "app_key").toString())
                            return params
                        }
                    }
                    AppController.getInstance()?.addToRequestQueue(request)
                }



                imgAddPicture.setOnClickListener {
                    val mIntent = Intent(context, UploadPicture::class.java)
                    // adapterPosition can be RecyclerView.NO_POSITION (-1) when the holder is not
                    // currently bound to a position.
                    mIntent.putExtra("pos",adapterPosition)
                    context.startActivity(mIntent)
                }
            } else {
                throw NullPointerException()
            }
        }
        private fun uploadPicture() {

        }

    }

    /**
     * Receives a name and a position.
     */
    interface ClickListener {
        fun itemOnCLickArv(name: String, pos: Int)
    }

    /**
     * Set click listener.
     *
     * @param clickListener the click listener
     */
    fun setClickListenerArv(clickListener: ClickListener) {
        // Replaces any listener set before.
        clickListenerArv = clickListener
    }

}
