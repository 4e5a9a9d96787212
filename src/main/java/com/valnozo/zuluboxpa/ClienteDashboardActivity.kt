/*
 * Client home screen that reads the stored user id and name from the "ZuluBoxPrefs" preferences,
 * then fetches a dashboard response to fill the avatar, package and quote counts, and two short
 * lists. onCreate sets the layout managers and navigation before the first load, and onResume
 * loads again, so returning from another screen refreshes the data. The userId field is set in
 * onCreate and read by every load; while it is 0, no request is sent. Tapping a package row or the
 * search button goes through abrirRastreo, which copies the tracking code and opens the tracking
 * screen.
 */
package com.valnozo.zuluboxpa

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ClienteDashboardActivity : AppCompatActivity() {

    /**
     * Stays 0 when the preferences hold no user_id, and cargarDashboard then does nothing.
     */
    private var userId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cliente_dashboard)

        // Layout managers are set once, before any adapter arrives from the async load; each later
        // load only swaps in new adapters.
        findViewById<RecyclerView>(R.id.rvPaquetes)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvCotizaciones)?.layoutManager = LinearLayoutManager(this)

        val sp = getSharedPreferences("ZuluBoxPrefs", MODE_PRIVATE)
        userId = sp.getInt("user_id", 0)
        val nombre = sp.getString("user_nombre", "Usuario")
        findViewById<TextView>(R.id.tvNombreUsuario)?.text = "Hola, $nombre"

        configurarNavegacion()
        // Because onResume also loads, the first launch sends two requests: this one and another
        // right after from onResume.
        cargarDashboard()
    }

    override fun onResume() {
        super.onResume()
        cargarDashboard()
    }

    private fun cargarDashboard() {
        if (userId == 0) return
        RetrofitClient.apiService.obtenerDashboard(userId).enqueue(object : Callback<DashboardResponse> {
            override fun onResponse(call: Call<DashboardResponse>, response: Response<DashboardResponse>) {
                val data = response.body()
                // A non-2xx code, an empty body or any status other than "success" leaves the
                // screen unchanged with no message; only transport failures reach onFailure.
                if (response.isSuccessful && data != null && data.status == "success") {
                    if (!data.avatar.isNullOrEmpty()) {
                        val imgAvatar = findViewById<ImageView>(R.id.imgAvatarDashboard)
                        // The avatar field holds a file name that is appended to a fixed uploads
                        // path.
                        val avatarUrl = "https://app.example/uploads/avatars/" + data.avatar
                        if (imgAvatar != null) {
                            // The null check avoids a crash on layouts without the avatar view;
                            // the launcher icon shows while the image loads.
                            Glide.with(this@ClienteDashboardActivity).load(avatarUrl).circleCrop().placeholder(R.mipmap.ic_launcher_round).into(imgAvatar)
                        }
                    }

                    // Null lists become empty, so the counters read 0 and the lists render no
                    // rows.
                    val paquetes = data.paquetes ?: emptyList()
                    val cotizaciones = data.cotizaciones ?: emptyList()

                    // The counters show full totals, so 5 packages display "5" even though the
                    // list below shows only 3.
                    findViewById<TextView>(R.id.tvCountPaquetes)?.text = paquetes.size.toString()
                    findViewById<TextView>(R.id.tvCountCotizaciones)?.text = cotizaciones.size.toString()

                    // Solo mostramos los primeros 3
                    findViewById<RecyclerView>(R.id.rvPaquetes)?.adapter = PaquetesAdapter(paquetes.take(3))
                    findViewById<RecyclerView>(R.id.rvCotizaciones)?.adapter = CotizacionesAdapter(cotizaciones.take(3))
                }
            }
            // Retrofit delivers this callback on the main thread, so the Toast can be shown
            // directly.
            override fun onFailure(call: Call<DashboardResponse>, t: Throwable) {
                Toast.makeText(this@ClienteDashboardActivity, "Error de red", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun configurarNavegacion() {
        findViewById<View>(R.id.cardCasillero)?.setOnClickListener { startActivity(Intent(this, CasilleroActivity::class.java)) }
        findViewById<View>(R.id.cardCotizar)?.setOnClickListener { startActivity(Intent(this, CotizarActivity::class.java)) }
        // Abre la pantalla de importación de autos
        findViewById<View>(R.id.cardAuto)?.setOnClickListener { startActivity(Intent(this, ImportarAutoActivity::class.java)) }
        findViewById<View>(R.id.cardPerfil)?.setOnClickListener { startActivity(Intent(this, PerfilActivity::class.java)) }
        // Acceso al área de desarrolladores
        findViewById<View>(R.id.cardDeveloper)?.setOnClickListener { startActivity(Intent(this, DeveloperActivity::class.java)) }
        
        // Abre la lista de paquetes del cliente
        findViewById<View>(R.id.tvEnviosRecientes)?.setOnClickListener { startActivity(Intent(this, MisPaquetesActivity::class.java)) }

        // Lógica para que el botón Buscar del Dashboard funcione
        val etTracking = findViewById<EditText>(R.id.etBuscarTrackingApp)
        val btnBuscarTracking = findViewById<Button>(R.id.btnBuscarTrackingApp)
        btnBuscarTracking?.setOnClickListener {
            // Input that is only whitespace trims to empty and gets the prompt instead of a
            // lookup.
            val tracking = etTracking?.text?.toString()?.trim()
            if (!tracking.isNullOrEmpty()) {
                abrirRastreo(tracking)
            } else {
                Toast.makeText(this, "Ingresa un número de tracking", Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<View>(R.id.cardSalir)?.setOnClickListener {
            // Clears every stored value, including user_id, so any later dashboard load would find
            // 0.
            getSharedPreferences("ZuluBoxPrefs", MODE_PRIVATE).edit().clear().apply()
            val i = Intent(this, LoginActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so
            // Back cannot return to the dashboard after logout.
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i); finish()
        }
    }

    private fun abrirRastreo(tracking: String?) {
        // Null, empty and the literal "N/A" are rejected; package rows pass their raw tracking
        // value, which may be null.
        if (tracking.isNullOrEmpty() || tracking == "N/A") {
            Toast.makeText(this, "Número de tracking no válido", Toast.LENGTH_SHORT).show()
            return
        }
        val codigo = tracking.trim()

        // The code goes to the clipboard rather than into the Intent, since the tracking screen is
        // started with no extras and the user pastes it.
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("Tracking", codigo))
        Toast.makeText(this, "Tracking copiado. Pégalo en la página de rastreo.", Toast.LENGTH_LONG).show()

        startActivity(Intent(this, RastreoActivity::class.java))
    }

    /**
     * Inner class so that each row's click can call abrirRastreo with that row's tracking value.
     */
    inner class PaquetesAdapter(private val lista: List<DashboardResponse.Paquete>) : RecyclerView.Adapter<PaquetesAdapter.ViewHolder>() {
        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val tvTracking: TextView = v.findViewById(R.id.tvTracking)
            val tvDescripcion: TextView = v.findViewById(R.id.tvDescripcion)
            val tvEstado: TextView = v.findViewById(R.id.tvEstado)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_paquete, parent, false))
        override fun getItemCount() = lista.size
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = lista[position]
            holder.tvTracking.text = "Tracking: ${item.tracking ?: "N/A"}"
            holder.tvDescripcion.text = item.descripcion ?: "Sin descripción"
            // A missing status defaults to "RECIBIDO"; present values are upper-cased, so "en
            // transito" shows "EN TRANSITO".
            holder.tvEstado.text = item.estado?.uppercase() ?: "RECIBIDO"
            holder.itemView.setOnClickListener {
                abrirRastreo(item.tracking)
            }
        }
    }

    /**
     * Reuses the package row layout and its view ids, putting the quote's origin in the tracking
     * slot; rows get no click action.
     */
    inner class CotizacionesAdapter(private val lista: List<DashboardResponse.Cotizacion>) : RecyclerView.Adapter<CotizacionesAdapter.ViewHolder>() {
        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val tvTracking: TextView = v.findViewById(R.id.tvTracking)
            val tvDescripcion: TextView = v.findViewById(R.id.tvDescripcion)
            val tvEstado: TextView = v.findViewById(R.id.tvEstado)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_paquete, parent, false))
        override fun getItemCount() = lista.size
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // A missing origin shows "Origen: N/A", and a missing status defaults to "PENDIENTE".
            val item = lista[position]; holder.tvTracking.text = "Origen: ${item.origen ?: "N/A"}"; holder.tvDescripcion.text = item.descripcion ?: "Sin descripción"; holder.tvEstado.text = item.estado?.uppercase() ?: "PENDIENTE"
        }
    }
}
