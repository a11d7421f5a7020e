/*
 * Displays the activity_image_view_slider layout as a screen and adds no logic of its own in code.
 */
package com.prilaza.ui.activity.common_ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prilaza.R;

public class ImageViewSliderActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view_slider);
    }
}
