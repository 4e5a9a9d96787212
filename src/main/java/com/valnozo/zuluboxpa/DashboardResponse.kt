/*
 * Holds the server's dashboard reply with its packages and quotes; every field is nullable, so
 * callers must handle missing values.
 */
package com.valnozo.zuluboxpa

data class DashboardResponse(
    val status: String?,
    val avatar: String?,
    val paquetes: List<Paquete>?,
    val cotizaciones: List<Cotizacion>?
) {
    data class Paquete(val tracking: String?, val descripcion: String?, val estado: String?, val fecha_recibido: String?)
    data class Cotizacion(val origen: String?, val descripcion: String?, val estado: String?)
}
