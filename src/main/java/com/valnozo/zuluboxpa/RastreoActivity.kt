package com.valnozo.zuluboxpa

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/** The tracking page, where the code that the dashboard copied to the clipboard is pasted. */
private const val URL_RASTREO = "https://app.example/rastreo.php"

class RastreoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rastreo)
        val webRastreo = findViewById<WebView>(R.id.webRastreo)
        // Links open inside this WebView rather than in a browser.
        webRastreo.webViewClient = WebViewClient()
        webRastreo.settings.javaScriptEnabled = true
        webRastreo.loadUrl(URL_RASTREO)
    }
}
