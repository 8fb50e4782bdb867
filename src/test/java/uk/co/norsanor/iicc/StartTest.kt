/*
 * Checks that launching the app ends on the menu screen, whose WebView loads menu.html with the
 * platform and the app version as query parameters.
 */
package uk.co.norsanor.iicc

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherOpensTheMenuPageWithPlatformAndVersion() {
        val menu = App.launch()
        val url = shadowOf(menu.webView).lastLoadedUrl
        // The query carries os=android and the versionName, here 1.0.
        assertEquals("file:///android_asset/menu.html?os=android&appVersion=1.0", url)
        println("Screen opened: ${menu.javaClass.simpleName}, showing $url")
    }
}
