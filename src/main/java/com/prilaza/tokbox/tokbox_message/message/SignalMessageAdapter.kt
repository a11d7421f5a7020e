/*
 * Shows a list of SignalMessage items in a RecyclerView, drawing local and remote messages with
 * different layouts. getItemViewType turns each message's isRemote flag into a view type, the
 * companion map turns that type into a layout for onCreateViewHolder, and the holder fills the
 * text and time from the same list when bound. The list passed in is the adapter's data, so add
 * appends to it and then reports the insertion.
 */
package com.prilaza.tokbox.tokbox_message.message

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilaza.R
import java.util.Collections

class SignalMessageAdapter(val context: Context, var singleadapter: ArrayList<SignalMessage>): RecyclerView.Adapter<SignalMessageAdapter.MyViewHolder>() {


    companion object
    {
        val VIEW_TYPE_LOCAL = 0
        var VIEW_TYPE_REMOTE     = 1
            private set

        private val viewTypes: Map<Int, Int>

        init {
            val types = HashMap<Int, Int>()
            types[VIEW_TYPE_LOCAL] = R.layout.message_single_local
            types[VIEW_TYPE_REMOTE] = R.layout.message_single_remote
            // Wrapping keeps the type-to-layout table from being changed after setup.
            viewTypes = Collections.unmodifiableMap(types)
        }
    }

    internal var clickListenerArv: ClickListener?=null

    interface ClickListener {
        fun itemOnCLickArv(name: String, pos:Int)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.getContext())
        // The lookup only finds a layout for the two types that getItemViewType returns; any other
        // type makes the !! throw.
        val view = inflater.inflate(viewTypes[viewType]!!, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return singleadapter.size
    }

    override fun getItemViewType(position: Int): Int {
        val remote = singleadapter[position].isRemote
        return if (remote) {
            SignalMessageAdapter.VIEW_TYPE_REMOTE
        } else {
            SignalMessageAdapter.VIEW_TYPE_LOCAL
        }
    }

    override fun onBindViewHolder(myHolder: MyViewHolder, pos: Int) {
        myHolder.onBindData(pos)
    }



    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val messageTextView: TextView = itemView.findViewById(R.id.message_text)
        private val message_text_date_time = itemView.findViewById<TextView>(R.id.message_text_date_time)

        fun onBindData(pos: Int){



            val message=singleadapter.get(pos)

            messageTextView.setText(message.messageText)
            message_text_date_time.text=message.getmMessageDateTime()

        }
    }



    /** Shows [message] after the others. */
    fun add(message: SignalMessage) {
        singleadapter.add(message)
        // The new item is last, so after adding to a list of two items the insertion is reported
        // at position 2.
        notifyItemInserted(singleadapter.size - 1)
    }

    fun setClickListenerArv(clickListener: ClickListener) {
        this.clickListenerArv = clickListener
    }
}
