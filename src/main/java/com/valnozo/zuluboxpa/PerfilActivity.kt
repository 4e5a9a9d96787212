/*
 * Edits the signed-in user's name. The field starts with user_nombre from ZuluBoxPrefs, and the
 * save button sends the trimmed name with user_id through actualizarPerfil. Only a successful
 * reply with status "success" writes the new name back to the preferences and closes the screen.
 * Otherwise the server's message, or a fallback, is toasted and the screen stays open.
 */
package com.valnozo.zuluboxpa

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PerfilActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_perfil)
        val prefs = getSharedPreferences("ZuluBoxPrefs", MODE_PRIVATE)
        val etNombre = findViewById<EditText>(R.id.etNombrePerfil)
        etNombre.setText(prefs.getString("user_nombre", ""))

        findViewById<Button>(R.id.btnGuardarPerfil).setOnClickListener {
            // user_id is read on each click rather than at creation, so the id stored at that
            // moment is used; with 0 the click does nothing at all.
            val userId = prefs.getInt("user_id", 0)
            if (userId == 0) return@setOnClickListener
            val nombre = etNombre.text.toString().trim()
            if (nombre.isEmpty()) {
                Toast.makeText(this, "Completa todos los campos", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            RetrofitClient.apiService.actualizarPerfil(PerfilRequest(userId, nombre)).enqueue(object : Callback<StandardResponse> {
                override fun onResponse(call: Call<StandardResponse>, response: Response<StandardResponse>) {
                    if (response.isSuccessful && response.body()?.status == "success") {
                        // The preference changes only after the server accepts, so the stored name
                        // never runs ahead of the server's.
                        prefs.edit().putString("user_nombre", nombre).apply()
                        Toast.makeText(this@PerfilActivity, "Perfil actualizado", Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        Toast.makeText(this@PerfilActivity, response.body()?.message ?: "Error al guardar", Toast.LENGTH_SHORT).show()
                    }
                }
                override fun onFailure(call: Call<StandardResponse>, t: Throwable) {
                    Toast.makeText(this@PerfilActivity, "Error de red", Toast.LENGTH_SHORT).show()
                }
            })
        }
    }
}
