package com.prilaza.ui

import android.app.Activity
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilaza.R
import com.prilaza.await
import com.prilaza.ui.activity.user.DashboardActivity
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Steps through the lists of people (hosts, followers, following), shared by the tests of those screens.

/** The rows [list] shows, laid out on a tall screen. */
fun rows(list: RecyclerView): List<View> {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 40000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** The text of the view [id] in this row. */
fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** The drawable resource that the image view [id] of this row shows: -1 for a picture it loaded, 0 for none. */
fun View.picture(id: Int): Int = findViewById<ImageView>(id).drawable?.let { shadowOf(it).createdFromResId } ?: 0

/** Waits until the image view [id] of this row shows the picture it loads, not [placeholder]; Picasso's hand-on delays pass. */
fun View.awaitPicture(id: Int, placeholder: Int) =
    await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); takeIf { picture(id) != placeholder } }

/** The row that shows the item at [position] of [list], once the list is laid out again. */
fun RecyclerView.shown(position: Int): View = rows(this).let { findViewHolderForAdapterPosition(position)!!.itemView }

/** Binds this row's holder to the item at [position] of [list], as the list does when it reuses a row. */
fun View.rebind(list: RecyclerView, position: Int) = list.adapter!!.bindViewHolder(list.getChildViewHolder(this), position)

/** The row of [list] whose view [id] shows [text], once the list has it. */
fun row(list: RecyclerView, id: Int, text: String): View = await { list.adapter?.let { rows(list).firstOrNull { it.text(id) == text } } }

/** The list [id] of [activity], once it has a new adapter (its reply has come). */
fun newList(activity: Activity, id: Int, old: RecyclerView.Adapter<*>? = null): RecyclerView =
    await { activity.findViewById<RecyclerView>(id)?.takeIf { it.adapter != null && it.adapter !== old } }

/**
 * What a device has before the app's screens open and Robolectric lacks: an Android id (the screens' device id
 * when no IMEI can be read) and Picasso's provider, which the system creates from the manifest.
 */
fun startDevice() {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    Robolectric.setupContentProvider(PicassoProvider::class.java)
}

/** The logged-in user's home, on the Discover tab once its host list has come. */
fun discover(): DashboardActivity {
    startDevice()
    val home = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    newList(home, R.id.rvHostList)
    return home
}
