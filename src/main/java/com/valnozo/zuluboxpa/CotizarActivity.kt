/*
 * Collects a shipping quote (transport type, origin, destination, weight, declared value and
 * description) and sends it to the server as a CotizacionRequest through
 * RetrofitClient.apiService.enviarCotizacion. The button handler first needs a stored user id,
 * then needs weight and value that parse as numbers. Only a successful HTTP reply whose body
 * status is "success" closes the screen; any other outcome shows a toast and keeps the form open
 * for another try.
 */
package com.valnozo.zuluboxpa

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CotizarActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cotizar)

        // The spinners are looked up as nullable, so every later use goes through a safe call and
        // falls back to a default if a spinner is missing.
        val spTipo = findViewById<Spinner?>(R.id.spTipo)
        val spOrigen = findViewById<Spinner?>(R.id.spOrigen)
        val spDestino = findViewById<Spinner?>(R.id.spDestino)
        val etPeso = findViewById<EditText>(R.id.etPeso)
        val etValor = findViewById<EditText>(R.id.etValor)
        val etDesc = findViewById<EditText>(R.id.etDescripcion)

        val tipos = arrayOf("Aéreo", "Marítimo")
        spTipo?.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, tipos)

        findViewById<Button>(R.id.btnCalcular).setOnClickListener {
            val sharedPrefs = getSharedPreferences("ZuluBoxPrefs", MODE_PRIVATE)
            val userId = sharedPrefs.getInt("user_id", 0)
            // With no stored id the default 0 comes back, and the tap is ignored without any
            // message.
            if (userId == 0) return@setOnClickListener

            val pesoText = etPeso.text.toString().trim()
            val valorText = etValor.text.toString().trim()
            // Both fields are checked after trimming, so input of only spaces, or that is no
            // number, counts as empty.
            if (pesoText.toDoubleOrNull() == null || valorText.toDoubleOrNull() == null) {
                Toast.makeText(this, "Completa peso y valor", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // If the label contains "Marítimo" the type is "maritimo"; anything else is "aereo",
            // including a missing spinner, whose null turns into the text "null".
            val tipoSeleccionado = if (spTipo?.selectedItem.toString().contains("Marítimo")) "maritimo" else "aereo"
            // This method sets no adapter for the origin and destination spinners, so when either
            // has no selected item the fixed defaults are used.
            val origenSeleccionado = spOrigen?.selectedItem?.toString() ?: "Miami, USA"
            val destinoSeleccionado = spDestino?.selectedItem?.toString() ?: "Panamá"

            val request = CotizacionRequest(
                user_id = userId,
                tipo = tipoSeleccionado,
                origen = origenSeleccionado,
                destino = destinoSeleccionado,
                peso = pesoText.toDouble(),
                valor = valorText.toDouble(),
                descripcion = etDesc.text.toString()
            )

            // The request runs asynchronously, so the toasts and finish happen later in these
            // callbacks.
            RetrofitClient.apiService.enviarCotizacion(request).enqueue(object : Callback<StandardResponse> {
                override fun onResponse(call: Call<StandardResponse>, response: Response<StandardResponse>) {
                    if (response.isSuccessful && response.body()?.status == "success") {
                        Toast.makeText(this@CotizarActivity, "Enviado con éxito", Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        Toast.makeText(this@CotizarActivity, "Error al cotizar", Toast.LENGTH_SHORT).show()
                    }
                }
                override fun onFailure(call: Call<StandardResponse>, t: Throwable) {
                    Toast.makeText(this@CotizarActivity, "Error de red", Toast.LENGTH_SHORT).show()
                }
            })
        }
    }
}
