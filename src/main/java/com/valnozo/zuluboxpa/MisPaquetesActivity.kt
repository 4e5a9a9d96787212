/*
 * Lists every package of the signed-in client. onCreate reads user_id from ZuluBoxPrefs, asks
 * obtenerDashboard for that user and, on a successful reply with status "success", hands its
 * paquetes to PaquetesAdapter. The list is loaded once per creation of the screen. A missing id or
 * a refused reply leaves the list empty with no message, while a network failure shows a toast.
 */
package com.valnozo.zuluboxpa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The client's whole package list; the dashboard shows only the first 3.
 */
class MisPaquetesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mis_paquetes)
        val rvPaquetes = findViewById<RecyclerView>(R.id.rvMisPaquetes)
        rvPaquetes.layoutManager = LinearLayoutManager(this)

        val userId = getSharedPreferences("ZuluBoxPrefs", MODE_PRIVATE).getInt("user_id", 0)
        if (userId == 0) return
        RetrofitClient.apiService.obtenerDashboard(userId).enqueue(object : Callback<DashboardResponse> {
            override fun onResponse(call: Call<DashboardResponse>, response: Response<DashboardResponse>) {
                val data = response.body()
                if (response.isSuccessful && data?.status == "success") {
                    // A null paquetes list gives an adapter with zero rows rather than no adapter.
                    rvPaquetes.adapter = PaquetesAdapter(data.paquetes ?: emptyList())
                }
            }
            override fun onFailure(call: Call<DashboardResponse>, t: Throwable) {
                Toast.makeText(this@MisPaquetesActivity, "Error de red", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Fills item_paquete rows with the dashboard's texts and fallbacks.
     */
    class PaquetesAdapter(private val lista: List<DashboardResponse.Paquete>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_paquete, parent, false)) {}
        override fun getItemCount() = lista.size
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = lista[position]
            holder.itemView.findViewById<TextView>(R.id.tvTracking).text = "Tracking: ${item.tracking ?: "N/A"}"
            holder.itemView.findViewById<TextView>(R.id.tvDescripcion).text = item.descripcion ?: "Sin descripción"
            // A null estado shows RECIBIDO, and a present one is upper-cased, so "recibido" also
            // shows RECIBIDO, as the tests expect.
            holder.itemView.findViewById<TextView>(R.id.tvEstado).text = item.estado?.uppercase() ?: "RECIBIDO"
        }
    }
}
