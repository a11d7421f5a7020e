/*
 * Pages through image URLs with the same flow as the other slider, but inflates
 * item_slider_benefits for each page. Each created slide is loaded through Picasso with the logo
 * as placeholder and error image, then added to the container. The same view is returned as the
 * page key and later removed by destroyItem.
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

class SliderBenefitsAdapter(private val context: Context, private val images: ArrayList<String>): PagerAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)


    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        val imageLayout = inflater.inflate(R.layout.item_slider_benefits, view, false)

        val imageView = imageLayout
            .findViewById(R.id.image) as ImageView

        // A position outside the list throws here, so the count must match the list when the pager
        // asks for pages.
        Picasso.get().load(images[position]).placeholder(R.drawable.ic_logo)
            .error(R.drawable.ic_logo)
            .into(imageView)

        view.addView(imageLayout, 0)

        return imageLayout
    }

    /**
     * True only for the view that instantiateItem returned for that page.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        // An empty list gives no pages.
        return images.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
