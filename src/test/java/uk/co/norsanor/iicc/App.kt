/*
 * Test helpers that start the app as the launcher does and follow the screens it starts under
 * Robolectric. launch reads the launcher intent from the manifest, builds that activity and
 * expects it to start GridMenuActivity; started and opened take the last started intent, check its
 * class and build that screen from it. page fetches the JavaScript bridge the menu page calls, and
 * error and request build a failed load for the screens' WebViewClients.
 */
package uk.co.norsanor.iicc

import android.app.Activity
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the app as its launcher does, and follows the screens that it opens. */
object App {

    fun launch(): GridMenuActivity {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the test if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        // setup runs create, start and resume, so the launcher has already called startActivity
        // when opened looks for it.
        return opened(Robolectric.buildActivity(launcher, launch).setup().get(), GridMenuActivity::class.java)
    }

    /** Checks that the screen [from] started last is a [screen], and starts it. */
    fun <T : Activity> started(from: Activity, screen: Class<T>): ActivityController<T> {
        // nextStartedActivity takes the intent off the queue, so each call consumes one start, and
        // a later call sees only newer starts.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup()
    }

    fun <T : Activity> opened(from: Activity, screen: Class<T>): T = started(from, screen).get()

    /** The "Android" object that menu.html calls. */
    fun page(menu: GridMenuActivity) =
        shadowOf(menu.webView).getJavascriptInterface("Android") as GridMenuActivity.WebAppInterface
}

/** A failed load, for the screens' WebViewClients. */
val error = object : WebResourceError() {
    override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
    override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
}

/**
 * mainFrame chooses whether the failure is for the page itself or for one of its resources; the
 * menu treats only the first as fatal.
 */
fun request(mainFrame: Boolean) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse("https://example.org/")
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
