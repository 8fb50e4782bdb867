package uk.co.norsanor.iicc.lib

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The WebView that activity_live inflates and VideoEnabledWebChromeClient serves. */
class VideoEnabledWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
