/*
 * Small helpers: one reads the installed package's version name, and one opens a web address in a
 * Custom Tab over an activity.
 */
package uk.co.norsanor.iicc.lib

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

object Utils {

    /** The versionName that the manifest gives. */
    fun getAppVersion(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    /**
     * Builds a Custom Tabs intent with default styling and launches the parsed url, using activity
     * as the starting context.
     */
    fun openCustomTab(activity: Activity, url: String?) {
        CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url))
    }
}
