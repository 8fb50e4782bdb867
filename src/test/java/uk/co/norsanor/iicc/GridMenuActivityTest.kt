/*
 * Robolectric tests for the grid menu, each working on a fresh menu from App.launch. They drive it
 * through its WebViewClient, the page's JavaScript bridge and the permission callback. They check
 * that the page stays hidden until loaded, that every key in activities appears in menu.html, that
 * entries start their screens, that qibla waits for location permission, that web links leave the
 * app, that only a main-frame error closes the menu, and that the home arrow finishes it.
 */
package uk.co.norsanor.iicc

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GridMenuActivityTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts from its own launch.
     */
    private val menu = App.launch()
    private val location = Manifest.permission.ACCESS_FINE_LOCATION

    @Test
    fun pageShowsWhenLoadedHoldsEveryEntryAndKeepsLinksInside() {
        assertEquals("IICC", menu.findViewById<TextView>(R.id.custom_title).text)
        val webView = shadowOf(menu.webView)
        // Robolectric does not render the page, so the test calls onPageFinished itself to see the
        // WebView become visible.
        assertEquals(View.INVISIBLE, menu.webView!!.visibility)
        webView.webViewClient.onPageFinished(menu.webView!!, webView.lastLoadedUrl)
        assertEquals(View.VISIBLE, menu.webView!!.visibility)

        val html = menu.assets.open("menu.html").bufferedReader().readText()
        // Each key must appear quoted in the page, for example "news", so every screen the
        // activity can open has an entry that names it.
        menu.activities!!.keys.forEach { assertTrue(it, html.contains("\"$it\"")) }

        // Returning true means the client handles the URL itself, and lastLoadedUrl shows it
        // loaded the link in the same WebView.
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(menu.webView!!, "file:///android_asset/a.html"))
        assertEquals("file:///android_asset/a.html", webView.lastLoadedUrl)
    }

    @Test
    fun entriesOpenTheirScreens() {
        App.page(menu).launchActivity("news")
        // The title comes from the screen's manifest label.
        assertEquals("News", App.opened(menu, NewsActivity::class.java).supportActionBar!!.title)
        App.page(menu).launchActivity("video")
        App.opened(menu, LiveActivity::class.java)
    }

    @Test
    fun qiblaAsksForLocationFirst() {
        App.page(menu).launchActivity("qibla")
        val request = shadowOf(menu).lastRequestedPermission
        assertEquals(1, request.requestCode)
        assertEquals(listOf(location), request.requestedPermissions.toList())
        assertNull(shadowOf(menu).nextStartedActivity.component)

        // Granting in the shadow application matters for the second qibla tap, which finds the
        // permission already held and opens the screen at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location)
        menu.onRequestPermissionsResult(1, arrayOf(location), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("Location Permission Granted", ShadowToast.getTextOfLatestToast())
        // A granted result goes straight on to the Qibla screen without a second tap.
        App.opened(menu, QiblaActivity::class.java)
        App.page(menu).launchActivity("qibla")
        App.opened(menu, QiblaActivity::class.java)
    }

    @Test
    fun deniedLocationOpensNothing() {
        // A denial shows a toast and starts no screen, even with no earlier request.
        menu.onRequestPermissionsResult(1, arrayOf(location), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Location Permission Denied", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(menu).nextStartedActivity)
    }

    @Test
    fun webLinksOpenOutsideTheApp() {
        App.page(menu).openLink("https://example.org/a")
        var intent = shadowOf(menu).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://example.org/a"), intent.data)
        // The activity's openBrowser and the bridge's openLink both start ACTION_VIEW for the URL,
        // so the link opens outside the app.
        menu.openBrowser("https://example.org/b")
        intent = shadowOf(menu).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://example.org/b"), intent.data)
    }

    @Test
    fun onlyAFailedPageClosesTheMenu() {
        val client = shadowOf(menu.webView).webViewClient
        // A failed sub-resource leaves the menu open; only the main-frame failure after it
        // finishes the activity.
        client.onReceivedError(menu.webView!!, request(mainFrame = false), error)
        assertFalse(menu.isFinishing)
        client.onReceivedError(menu.webView!!, request(mainFrame = true), error)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun backArrowClosesTheMenu() {
        // android.R.id.home is the action bar's up arrow; here it finishes the menu.
        shadowOf(menu).clickMenuItem(android.R.id.home)
        assertTrue(menu.isFinishing)
    }
}
