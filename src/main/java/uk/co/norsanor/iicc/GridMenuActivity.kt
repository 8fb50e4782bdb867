/*
 * Shows the app's main menu as a local HTML page in a WebView and turns taps in that page into
 * native screen launches. The page reaches the activity through a JavaScript bridge named Android.
 * Its launchActivity looks the page's key up in the activities map, and its openLink hands URLs to
 * a custom tab. onCreate fills that map before it calls loadUrl. The qibla screen first needs
 * location permission: when that is missing, the bridge asks for it, and
 * onRequestPermissionsResult opens the screen once the permission is granted.
 */
package uk.co.norsanor.iicc

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import uk.co.norsanor.iicc.lib.Permissions
import uk.co.norsanor.iicc.lib.Utils

class GridMenuActivity : AppCompatActivity(), View.OnClickListener {

    var webView: WebView? = null
    /**
     * Filled once in onCreate and then only read, by the bridge methods that the page calls.
     */
    var activities: HashMap<String, Class<*>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grid_menu)

        var toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        var customTitle = findViewById<TextView>(R.id.custom_title)
        customTitle.text = resources.getString(R.string.app_name_full)

        // keys sent by the menu page, mapped to the screens they open
        activities = HashMap()
        activities!!.put("timetable", MonthlyTimetableActivity::class.java)
        activities!!.put("ramadan", RamadanTimetableActivity::class.java)
        activities!!.put("news", NewsActivity::class.java)
        activities!!.put("gallery", GalleryActivity::class.java)
        activities!!.put("duas", DuasActivity::class.java)
        activities!!.put("allah", AllahActivity::class.java)
        activities!!.put("qibla", QiblaActivity::class.java)
        activities!!.put("zakat", ZakatActivity::class.java)
        activities!!.put("video", LiveActivity::class.java)
        activities!!.put("donate", DonateActivity::class.java)
        activities!!.put("about", AboutActivity::class.java)
        activities!!.put("contact", ContactActivity::class.java)
        activities!!.put("services", ServicesActivity::class.java)
        activities!!.put("settings", SettingsActivity::class.java)
        activities!!.put("ask", AskImamActivity::class.java)

        webView = this.findViewById(R.id.webView)
        // The @JavascriptInterface methods of WebAppInterface become callable from the page as
        // Android.launchActivity(...) and Android.openLink(...). WebView runs them on its own
        // thread, not on the UI thread.
        webView!!.addJavascriptInterface(WebAppInterface(this), "Android")

        // Without JavaScript the menu page could not reach the bridge at all.
        webView!!.settings.javaScriptEnabled = true

        webView!!.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // This fires for any failed resource; only a failure of the page itself closes the
                // menu screen.
                if (request.isForMainFrame) this@GridMenuActivity.finish()
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Makes the WebView visible once the page has finished loading.
                runOnUiThread { view.visibility = View.VISIBLE }
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {}

            // Every link followed from the menu loads in this same WebView rather than in an
            // outside browser. Returning true tells WebView the load was handled here.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }

        var version = Utils.getAppVersion(this)
        // The query string passes the platform and the app version to the page. For example, a
        // version of 2.1 gives menu.html?os=android&appVersion=2.1.
        webView!!.loadUrl("file:///android_asset/menu.html?os=android&appVersion=$version")
    }


    override fun onClick(view: View) {
        when (view.id) {
        }
    }

    /**
     * The toolbar's back arrow closes the menu with a fade, and the item is still passed on to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Opens url in whatever app handles ACTION_VIEW for it, with the same fade used elsewhere.
     */
    fun openBrowser(url: String?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 1 is handled as the location request; any other code is ignored.
        when (requestCode) {
            1 -> {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, yay!
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        // Only the first result slot is tested above, so fine location is checked
                        // again before the qibla screen opens.
                        Toast.makeText(this, "Location Permission Granted", Toast.LENGTH_SHORT)
                            .show()
                        val intent = Intent(this, QiblaActivity::class.java)
                        startActivity(intent)
                    }
                } else {

                    //  permission denied
                    Toast.makeText(this, "Location Permission Denied", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Bridge object exposed to the page. mContext is stored, but every call uses the outer
     * activity directly.
     */
    inner class WebAppInterface(mContext: Context) {
        var mContext: Context = mContext

        /** Opens the screen registered under the given key */
        @JavascriptInterface
        fun launchActivity(activity: String) {
            // The qibla key bypasses the map so that location permission is checked first. Any
            // other key goes through the map; for example, "news" resolves to NewsActivity.
            if (activity == "qibla") {
                if (Permissions.has_location_permission(this@GridMenuActivity)) {
                    val intent = Intent(this@GridMenuActivity, QiblaActivity::class.java)
                    startActivity(intent)
                } else {
                    Permissions.requestLocationPermission(this@GridMenuActivity)
                }
            } else {
                val cls = activities!![activity]
                val intent = Intent(this@GridMenuActivity, cls)
                startActivity(intent)
                // Only screens launched from the map get the fade; the qibla path keeps the
                // default transition.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }

        @JavascriptInterface
        fun openLink(url: String?){
            // Links from the page open in a custom tab rather than in this WebView.
            Utils.openCustomTab(this@GridMenuActivity, url)


        }
    }
}
