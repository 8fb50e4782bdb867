/*
 * Plays a live video page from the app's assets in a WebView whose video can switch to full
 * screen. A video-aware chrome client swaps between the normal layout and a separate video
 * container and reports each switch. On entering full screen the activity forces landscape, hides
 * the status bar, dims the system bars and keeps the screen on; on leaving it undoes all of these.
 * An inner WebViewClient shows a progress dialog while a page loads, and it replaces the page with
 * a local no-network page on any load error. The lifecycle methods pause and resume the WebView
 * along with the activity, and they close the dialog when the activity is destroyed.
 */
package uk.co.norsanor.iicc

import android.app.ProgressDialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import uk.co.norsanor.iicc.lib.VideoEnabledWebChromeClient
import uk.co.norsanor.iicc.lib.VideoEnabledWebView

class LiveActivity : AppCompatActivity() {
    lateinit var webView: VideoEnabledWebView
    lateinit var webChromeClient: VideoEnabledWebChromeClient
    /**
     * Kept in a field so that onDestroy can reach its dialog.
     */
    private lateinit var webViewClient: InsideWebViewClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val customTitle = findViewById<TextView>(R.id.custom_title)
        customTitle.text = "Live Video"

        webView = findViewById(R.id.webView)
        val activityNonVideoView = findViewById<View>(R.id.nonVideoLayout)

        val activityVideoView = findViewById<ViewGroup>(R.id.videoLayout)

        val loadingView = layoutInflater.inflate(R.layout.view_loading_video, null)
        webChromeClient = object : VideoEnabledWebChromeClient(
            activityNonVideoView,
            activityVideoView,
            loadingView,
            webView
        ) {
            override fun onProgressChanged(view: WebView, progress: Int) {
            }
        }
        webChromeClient.setOnToggledFullscreen(object :
            VideoEnabledWebChromeClient.ToggledFullscreenCallback {
            override fun toggledFullscreen(fullscreen: Boolean) {
                if (fullscreen) {
                    // Both window flags are added with or, so flags already set stay set. For
                    // example, flags of 0 become FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON.
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    var attrs = window.attributes
                    attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
                    attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    // Changes to attrs take effect only when attrs is assigned back to
                    // window.attributes.
                    window.attributes = attrs
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
                } else {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    var attrs = window.attributes
                    // Using and with the inverted flag clears just that bit and leaves the others
                    // set, so only the two flags added on entry are removed.
                    attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
                    attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv()
                    window.attributes = attrs
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                }
            }
        })
        webView.webChromeClient = webChromeClient

        // Call private class InsideWebViewClient
        webViewClient = InsideWebViewClient()
        webView.webViewClient = webViewClient
        // Runs after both clients are attached but before any load. With no connection, the screen
        // shows a long toast and closes instead of loading.
        if (!isNetworkAvailable(this)) {
            Toast.makeText(
                this,
                "Internet connection is required to use this application.",
                Toast.LENGTH_LONG
            ).show()
            finish()
        } else {
            webView.loadUrl("file:///android_asset/live.html")
        }
    }

    private inner class InsideWebViewClient : WebViewClient() {
        /**
         * A single dialog is reused for every page load: it is shown when a load starts and
         * dismissed when the load finishes.
         */
        var pd: ProgressDialog

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            // Unlike the menu screen, this reacts to a failed request of any kind, not only the
            // main page. Loading the fallback page starts a new load, which shows the dialog
            // again.
            webView.loadUrl("file:///android_asset/no_network.html")
        }


        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            pd.setMessage("Loading...")
            pd.show()
            // Loading Started
        }

        override fun onPageFinished(view: WebView, url: String) {
            pd.dismiss()
        }

        init {
            // The dialog is themed with DialogTheme and tied to this activity.
            pd = ProgressDialog(this@LiveActivity, R.style.DialogTheme)
        }
    }

    companion object {
        /**
         * Returns true only when there is an active network and it reports as connected. No active
         * network, or a disconnected one, gives false. activeNetworkInfo is read twice, and the
         * second, nullable read is the one tested.
         */
        fun isNetworkAvailable(context: Context): Boolean {

            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            if (connectivityManager.activeNetworkInfo != null) {
                val connectivity: NetworkInfo? = connectivityManager.activeNetworkInfo
                if (connectivity != null) {
                    if (connectivity.isConnected) {
                        return true
                    }
                }
            }
            return false
        }
    }

    override fun onPause() {
        super.onPause()
        if (webView != null) {
            // onPause stops this WebView's media and scripts. pauseTimers pauses layout, parsing
            // and JavaScript timers for every WebView in the process, and onResume undoes this
            // with resumeTimers.
            webView.onPause()
            webView.pauseTimers()
        }
    }

    override fun onResume() {
        super.onResume()
        if (webView != null) {
            webView.onResume()
            webView.resumeTimers()
        }
    }

    override fun onDestroy() {
        // A page still loading when the screen goes leaves its dialog showing: it goes too.
        webViewClient.pd.dismiss()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        return super.onOptionsItemSelected(item)
    }
}
