/*
 * Signs a user in: the button handler trims both fields, rejects an empty one with a toast, and
 * otherwise posts a LoginRequest through RetrofitClient.apiService.loginUsuario. A reply that is
 * successful and has status "success" stores the id and nombre in the ZuluBoxPrefs preferences and
 * replaces this screen with ClienteDashboardActivity. Any other reply, or a network failure, only
 * shows a toast and leaves the screen open.
 */
package com.valnozo.zuluboxpa

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            val email = findViewById<EditText>(R.id.etEmail).text.toString().trim()
            // The password is trimmed too, so a password of only spaces counts as empty and never
            // reaches the server.
            val password = findViewById<EditText>(R.id.etPassword).text.toString().trim()
            if (email.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "Completa todos los campos", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            RetrofitClient.apiService.loginUsuario(LoginRequest(email, password)).enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    val body = response.body()
                    // The body is checked even when the HTTP status is 2xx; a missing body or
                    // another status goes to the error toast, which prefers the server's message.
                    // A missing id is stored as 0, the value MisPaquetesActivity and
                    // PerfilActivity treat as signed out.
                    if (response.isSuccessful && body?.status == "success") {
                        // The keys and types that the other screens read.
                        getSharedPreferences("ZuluBoxPrefs", MODE_PRIVATE).edit()
                            .putInt("user_id", body.id ?: 0).putString("user_nombre", body.nombre).apply()
                        // finish closes the login screen once the dashboard is started, so it does
                        // not stay behind it in the task.
                        startActivity(Intent(this@LoginActivity, ClienteDashboardActivity::class.java))
                        finish()
                    } else {
                        Toast.makeText(this@LoginActivity, body?.message ?: "Error al iniciar sesión", Toast.LENGTH_SHORT).show()
                    }
                }
                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    Toast.makeText(this@LoginActivity, "Error de red", Toast.LENGTH_SHORT).show()
                }
            })
        }
    }
}
