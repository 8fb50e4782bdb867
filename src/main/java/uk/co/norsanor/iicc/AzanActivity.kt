/*
 * Shows an alarm's prayer on screen: the starting intent's "title" and "subtitle" extras become
 * the action bar's title and subtitle.
 */
package uk.co.norsanor.iicc

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Opened by OnAlarmReceive: shows the prayer's title and subtitle in the action bar. */
class AzanActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An extra that the intent lacks gives null here, which leaves that line of the action bar
        // empty.
        supportActionBar!!.title = intent.getStringExtra("title")
        supportActionBar!!.subtitle = intent.getStringExtra("subtitle")
    }
}
