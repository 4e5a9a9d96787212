/*
 * Declares the server endpoints as Retrofit calls, with each path relative to the client's base
 * URL. Every method returns an unsent Call, and the caller must enqueue or execute it to send the
 * request.
 */
package com.valnozo.zuluboxpa

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    @POST("api_registro.php")
    fun registrarUsuario(@Body data: RegistroRequest): Call<LoginResponse>

    @POST("api_login.php")
    fun loginUsuario(@Body loginRequest: LoginRequest): Call<LoginResponse>

    /**
     * This is the only GET, so the id travels as the user_id query parameter instead of in a
     * request body.
     */
    @GET("api_paquetes.php")
    fun obtenerDashboard(@Query("user_id") userId: Int): Call<DashboardResponse>

    @POST("api_auto.php")
    fun importarAuto(@Body autoData: AutoRequest): Call<StandardResponse>

    @POST("api_cotizar.php")
    fun enviarCotizacion(@Body cotizacionData: CotizacionRequest): Call<StandardResponse>

    @POST("api_recuperar.php")
    fun solicitarRecuperacion(@Body data: RecuperarRequest): Call<StandardResponse>

    @POST("api_perfil.php")
    fun actualizarPerfil(@Body data: PerfilRequest): Call<StandardResponse>

    @POST("api_casillero.php")
    fun obtenerCasillero(@Body request: CasilleroRequest): Call<CasilleroResponse>
}
