/*
 * Launcher screen that starts GridMenuActivity and then finishes, so it leaves the back stack and
 * Back from the menu never returns to it.
 */
package uk.co.norsanor.iicc

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The launcher: opens the menu screen and closes itself. */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, GridMenuActivity::class.java))
        finish()
    }
}
