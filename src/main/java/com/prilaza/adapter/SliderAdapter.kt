/*
 * Shows one page per image URL in a ViewPager. instantiateItem inflates a slide, loads the URL
 * with Picasso, showing the logo while loading and on failure, adds the slide to the container and
 * returns it as the page key. isViewFromObject matches that key by equality, and destroyItem
 * removes the same view.
 */
package com.prilaza.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.squareup.picasso.Picasso
import com.prilaza.R

import java.util.ArrayList

class SliderAdapter (private val context: Context, private val images: ArrayList<String>): PagerAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)


    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        val imageLayout = inflater.inflate(R.layout.item_slider, view, false)

        val imageView = imageLayout
            .findViewById(R.id.image) as ImageView

        Picasso.get().load(images[position]).placeholder(R.drawable.ic_logo)
            .error(R.drawable.ic_logo)
            .into(imageView)

        // The returned layout doubles as the key that destroyItem later casts back to View.
        view.addView(imageLayout, 0)

        return imageLayout
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        // Both branches yield images.size, so an empty list gives 0 pages.
        return if (images.size==0) {
            0
        } else {
            images.size
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
