/*
 * Lists the messages of a call in a ListView, choosing a remote or local bubble layout per message
 * and filling in its text and time. The view type and the layout choice both come from the same
 * isRemote flag.
 */
package com.prilaza.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.prilaza.R
import com.prilaza.tokbox.tokbox_message.message.SignalMessage

/** The chat of a call: the messages written here and by the other party, each in its own bubble. */
class VideoChatAdapter(context: Context) : ArrayAdapter<SignalMessage>(context, 0) {

    override fun getViewTypeCount() = 2

    /**
     * Two types let the list recycle a row only into a message of the same kind. Because of this,
     * reusing convertView below never puts a remote message into a local bubble. A null item
     * throws.
     */
    override fun getItemViewType(position: Int) = if (getItem(position)!!.isRemote) 1 else 0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val message = getItem(position)!!
        val layout = if (message.isRemote) R.layout.message_single_remote else R.layout.message_single_local
        // Inflates only when there is no recycled row; a recycled row keeps its old layout.
        val view = convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)
        view.findViewById<TextView>(R.id.message_text).text = message.messageText
        view.findViewById<TextView>(R.id.message_text_date_time).text = message.getmMessageDateTime()
        return view
    }
}
