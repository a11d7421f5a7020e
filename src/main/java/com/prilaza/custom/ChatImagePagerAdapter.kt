/*
 * Pages the given image URLs in a ViewPager, one ImageView per page scaled to the screen width,
 * and keeps a "position/total" title in step with the pager. The pager listener set in init calls
 * showTitle on each page change.
 */
package com.prilaza.custom

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.squareup.picasso.Picasso

/**
 * The pictures [urls] full screen, one a page, [screenWidth] wide; [title] shows which one of how many
 * ("2/5"), [timeStamp] is left empty (the pictures carry no time).
 */
class ChatImagePagerAdapter(
    private val context: Context?, private val urls: ArrayList<String>, private val screenWidth: Int,
    private val title: TextView, private val timeStamp: TextView, pager: ExtendedViewPager
) : PagerAdapter() {

    init {
        // The listener reacts only to later page changes, so the first page's title is set here.
        showTitle(0)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showTitle(position)
        })
    }

    private fun showTitle(position: Int) {
        // Page index 1 of 5 shows "2/5"; an empty list shows nothing.
        title.text = if (urls.isEmpty()) "" else "${position + 1}/${urls.size}"
        timeStamp.text = ""
    }

    override fun getCount() = urls.size

    /**
     * The page object returned by instantiateItem is the ImageView itself, so identity decides.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // A height of 0 lets Picasso keep the aspect ratio at the given width. An empty URL leaves
        // the page blank.
        if (urls[position].isNotEmpty()) Picasso.get().load(urls[position]).resize(screenWidth, 0).into(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Pages are not cached; each one is rebuilt when it comes back into range.
        container.removeView(obj as View)
    }
}
