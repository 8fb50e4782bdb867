/*
 * Robolectric tests for the live video screen, each opened from the menu's "video" entry through
 * openLive. They check that the page loads only with an active network and falls back to
 * no_network.html on a main-frame error, and that a progress dialog spans each page load. They
 * also check that fullscreen video moves into the video layout with landscape orientation and
 * fullscreen flags and then gives them back, and that the WebView follows the activity's pause and
 * resume.
 */
package uk.co.norsanor.iicc

import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LiveActivityTest {

    /**
     * Returns the controller, not the activity, so a test can drive later lifecycle steps such as
     * pause.
     */
    private fun openLive(): ActivityController<LiveActivity> {
        val menu = App.launch()
        App.page(menu).launchActivity("video")
        return App.started(menu, LiveActivity::class.java)
    }

    @Test
    fun onlineLoadsLivePageAndFallsBackOnError() {
        val live = openLive().get()
        val webView = shadowOf(live.webView)
        assertEquals("file:///android_asset/live.html", webView.lastLoadedUrl)

        // onPageStarted shows a dialog and onPageFinished dismisses it; the latest dialog is the
        // one this load opened.
        webView.webViewClient.onPageStarted(live.webView, "file:///android_asset/live.html", null)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        webView.webViewClient.onPageFinished(live.webView, "file:///android_asset/live.html")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // On a main-frame error the client loads the local fallback page into the same WebView.
        webView.webViewClient.onReceivedError(live.webView, request(mainFrame = true), error)
        assertEquals("file:///android_asset/no_network.html", webView.lastLoadedUrl)
    }

    @Test
    fun offlineShowsAToastAndCloses() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // A null active network means no connection; it must be set before openLive so that
        // onCreate sees it.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val live = openLive().get()
        assertEquals("Internet connection is required to use this application.", ShadowToast.getTextOfLatestToast())
        assertTrue(live.isFinishing)
        // No URL was loaded, so the network check runs before any load and ends the screen first.
        assertNull(shadowOf(live.webView).lastLoadedUrl)
    }

    @Test
    fun fullscreenVideoTakesTheScreenInLandscapeAndGivesItBack() {
        val live = openLive().get()
        val nonVideo = live.findViewById<View>(R.id.nonVideoLayout)
        val videoLayout = live.findViewById<ViewGroup>(R.id.videoLayout)
        val video = View(live)
        var hidden = false
        // Masking with both flags lets the asserts ignore any other window flags that are set.
        val flags = WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON

        // The callback records that the client told WebView the custom view was hidden.
        live.webChromeClient.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        // The client under test must be the one installed on the WebView, or these calls would not
        // reach what the page uses.
        assertSame(live.webChromeClient, shadowOf(live.webView).webChromeClient)
        assertSame(video, videoLayout.getChildAt(0))
        assertEquals(View.VISIBLE, videoLayout.visibility)
        assertEquals(View.INVISIBLE, nonVideo.visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.requestedOrientation)
        // The masked value equals flags only when both bits are set.
        assertEquals(flags, live.window.attributes.flags and flags)

        live.webChromeClient.onHideCustomView()
        assertTrue(hidden)
        assertEquals(0, videoLayout.childCount)
        assertEquals(View.VISIBLE, nonVideo.visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.requestedOrientation)
        // Zero after masking means both flags were cleared again.
        assertEquals(0, live.window.attributes.flags and flags)
    }

    @Test
    fun webViewPausesAndResumesWithTheScreen() {
        val controller = openLive()
        val webView = shadowOf(controller.get().webView)
        // setup resumes the activity, which resumes the WebView; pausing the controller must pause
        // it as well.
        assertTrue(webView.wasOnResumeCalled())
        assertFalse(webView.wasOnPauseCalled())
        controller.pause()
        assertTrue(webView.wasOnPauseCalled())
    }
}
