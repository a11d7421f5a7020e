package com.prilaza.ui.activity.common_ui

import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.prilaza.api.Const

/** Shows a web page of the service: the one given as the "url" extra, else the terms. */
class OpenWebviewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url") ?: Const.URL_TERMS)
    }
}
