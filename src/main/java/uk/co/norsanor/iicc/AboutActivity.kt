package uk.co.norsanor.iicc

import androidx.appcompat.app.AppCompatActivity

/** A screen of the menu; its name shows in the action bar through its label in the manifest. */
class AboutActivity : AppCompatActivity()
