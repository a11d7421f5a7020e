package com.prilaza.custom

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** The pager of the full-screen picture viewer. */
class ExtendedViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
