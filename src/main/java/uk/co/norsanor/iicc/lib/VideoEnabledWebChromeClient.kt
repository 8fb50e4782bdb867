/*
 * WebChromeClient that moves a page's fullscreen video between the activity's normal layout and
 * its video container. onShowCustomView hides the normal layout, adds the video view to the
 * container at full size and keeps WebView's callback; onHideCustomView undoes each step and then
 * calls that callback. An optional listener hears every switch, so the activity can change
 * orientation or window flags around it.
 */
package uk.co.norsanor.iicc.lib

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient

/**
 * Moves a page's fullscreen video out of the activity's normal layout into its video layout, and
 * back when the video leaves fullscreen.
 */
open class VideoEnabledWebChromeClient(
    private val activityNonVideoView: View,
    private val activityVideoView: ViewGroup,
    private val loadingView: View,
    webView: VideoEnabledWebView
) : WebChromeClient() {

    interface ToggledFullscreenCallback {
        fun toggledFullscreen(fullscreen: Boolean)
    }

    private var toggledFullscreenCallback: ToggledFullscreenCallback? = null
    /**
     * Held from show until hide, and null whenever no video is fullscreen.
     */
    private var videoViewCallback: CustomViewCallback? = null

    fun setOnToggledFullscreen(callback: ToggledFullscreenCallback) {
        toggledFullscreenCallback = callback
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        activityNonVideoView.visibility = View.INVISIBLE
        activityVideoView.addView(
            view,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        activityVideoView.visibility = View.VISIBLE
        videoViewCallback = callback
        toggledFullscreenCallback?.toggledFullscreen(true)
    }

    override fun onHideCustomView() {
        activityVideoView.visibility = View.INVISIBLE
        // Dropping every child empties the container, so the next show adds its view to an empty
        // layout.
        activityVideoView.removeAllViews()
        activityNonVideoView.visibility = View.VISIBLE
        // Tells WebView the custom view is gone; clearing the field afterwards stops a second hide
        // from calling it again.
        videoViewCallback?.onCustomViewHidden()
        videoViewCallback = null
        toggledFullscreenCallback?.toggledFullscreen(false)
    }

    /**
     * WebView shows this view while a video is loading.
     */
    override fun getVideoLoadingProgressView(): View = loadingView
}
