/*
 * Checks that tapping the terms line on the landing screen opens a web view screen aimed at the
 * terms address. It then checks that the test backend serves that address as an HTML page with the
 * terms heading. The click on the landing activity records a started intent, and launch turns that
 * intent into the web view screen.
 */
package com.prilaza.ui.activity.common_ui

import android.view.ViewGroup
import android.webkit.WebView
import backend.BackendServer
import com.prilaza.api.Const
import com.prilaza.launch
import com.prilaza.startedScreen
import com.prilaza.ui.activity.signup.LandingActivity
import kotlinx.android.synthetic.main.activity_landing.llTermsSignup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class OpenWebviewActivityTest {
    @Test
    fun termsLineOpensTheTermsPageOfTheServer() {
        // The backend has to be running because the last part of the test opens a real connection
        // to the terms URL.
        BackendServer.start()
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        landing.llTermsSignup.performClick()
        val screen = launch(startedScreen(landing)!!)
        // The web view is taken as the first child of the content frame, so this cast fails if the
        // layout ever wraps it in another view.
        val webView = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // Robolectric's shadow only records the URL without loading it, so the page is fetched
        // separately below.
        val url = shadowOf(webView).lastLoadedUrl
        assertEquals(Const.URL_TERMS, url)

        val page = URL(url).openConnection() as HttpURLConnection
        assertEquals("text/html; charset=utf-8", page.contentType)
        assertTrue(page.inputStream.reader().readText().contains("<h1>Terms of Service</h1>"))
    }
}
