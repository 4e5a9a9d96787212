/*
 * Shows the logged-in user's name on a locker screen. onCreate reads the saved user_id, and when
 * one exists cargarCasillero posts it. The reply then either fills the name field or shows a
 * toast.
 */
package com.valnozo.zuluboxpa

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CasilleroActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_casillero)

        findViewById<Button>(R.id.btnVolverCasillero).setOnClickListener { finish() }

        val prefs = getSharedPreferences("ZuluBoxPrefs", MODE_PRIVATE)
        val userId = prefs.getInt("user_id", 0)
        // getInt returns 0 when no id is saved, and in that case no request is sent and the screen
        // stays unfilled.
        if (userId != 0) cargarCasillero(userId.toString())
    }

    private fun cargarCasillero(userId: String) {
        RetrofitClient.apiService.obtenerCasillero(CasilleroRequest(userId)).enqueue(object : Callback<CasilleroResponse> {
            override fun onResponse(call: Call<CasilleroResponse>, response: Response<CasilleroResponse>) {
                val body = response.body()
                // Both checks are needed because an HTTP success can still carry another status,
                // and body() is null on HTTP errors.
                if (response.isSuccessful && body?.status == "success") {
                    findViewById<TextView>(R.id.tvNombreCasillero).text = "Nombre: ${body.nombreCompleto ?: ""}"
                } else {
                    Toast.makeText(this@CasilleroActivity, body?.message ?: "Error al cargar", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<CasilleroResponse>, t: Throwable) {
                Toast.makeText(this@CasilleroActivity, "Error de red: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
