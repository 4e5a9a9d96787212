/*
 * Sends a car import request built from the stored user id and four text fields. A tap needs a
 * nonzero user id and four non-empty trimmed fields. The request goes out asynchronously through
 * RetrofitClient.apiService.importarAuto. A "success" status closes the screen, and any other
 * reply shows the server's message when one is present.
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

class ImportarAutoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_importar_auto)
        findViewById<Button>(R.id.btnSolicitarAuto).setOnClickListener {
            val sharedPrefs = getSharedPreferences("ZuluBoxPrefs", MODE_PRIVATE)
            val userId = sharedPrefs.getInt("user_id", 0)
            // A missing user id makes the tap do nothing, with no message.
            if (userId == 0) return@setOnClickListener

            // The fields are read on each tap, so the current text is always the text sent.
            val marca = findViewById<EditText>(R.id.etMarca).text.toString().trim()
            val modelo = findViewById<EditText>(R.id.etModelo).text.toString().trim()
            // The year stays text and only emptiness is checked, so any non-empty entry passes.
            val anio = findViewById<EditText>(R.id.etAnio).text.toString().trim()
            val ubicacion = findViewById<EditText>(R.id.etUbicacion).text.toString().trim()

            if (marca.isEmpty() || modelo.isEmpty() || anio.isEmpty() || ubicacion.isEmpty()) {
                Toast.makeText(this, "Completa todos los campos", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The arguments are positional, so their order must match the AutoRequest constructor.
            val request = AutoRequest(userId, marca, modelo, anio, ubicacion)
            RetrofitClient.apiService.importarAuto(request).enqueue(object : Callback<StandardResponse> {
                override fun onResponse(call: Call<StandardResponse>, response: Response<StandardResponse>) {
                    if (response.isSuccessful && response.body()?.status == "success") {
                        Toast.makeText(this@ImportarAutoActivity, "Solicitud enviada", Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        // Retrofit gives no body for non-2xx replies, so the server message shows
                        // only on an HTTP success whose status is not "success". Otherwise the
                        // generic text shows.
                        Toast.makeText(this@ImportarAutoActivity, response.body()?.message ?: "Error al enviar", Toast.LENGTH_LONG).show()
                    }
                }
                // On a network or parsing failure the screen stays open, so the user can retry.
                override fun onFailure(call: Call<StandardResponse>, t: Throwable) {
                    Toast.makeText(this@ImportarAutoActivity, "Error de red", Toast.LENGTH_SHORT).show()
                }
            })
        }
    }
}
