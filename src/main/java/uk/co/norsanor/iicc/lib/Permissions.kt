/*
 * Checks and requests the fine location permission for an activity; the answer arrives in that
 * activity's onRequestPermissionsResult under request code 1.
 */
package uk.co.norsanor.iicc.lib

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object Permissions {

    /**
     * True only when ACCESS_FINE_LOCATION is already granted; holding only coarse location gives
     * false.
     */
    fun has_location_permission(activity: Activity): Boolean =
        ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

    /** Asks for location with request code 1, the code GridMenuActivity.onRequestPermissionsResult handles. */
    fun requestLocationPermission(activity: Activity) {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
    }
}
