/*
 * Shows a developer contact screen whose three buttons close it, open a website in a browser, or
 * start an email to a preset address.
 */
package com.valnozo.zuluboxpa

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class DeveloperActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_developer)
        findViewById<Button>(R.id.btnVolverDeveloper).setOnClickListener { finish() }
        findViewById<View>(R.id.btnWebProtech).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.developer.example")))
        }
        findViewById<View>(R.id.btnEmailProtech).setOnClickListener {
            // ACTION_SENDTO with a mailto address only matches apps that handle email.
            val intent = Intent(Intent.ACTION_SENDTO).apply { data = Uri.parse("mailto:contact@developer.example") }
            // If no such app is installed, startActivity throws ActivityNotFoundException, and a
            // toast appears instead of a crash.
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, "No hay una app de correo instalada", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
