/*
 * Quote request body: user, type, route, weight, declared value and description.
 */
package com.valnozo.zuluboxpa

data class CotizacionRequest(
    val user_id: Int,
    val tipo: String,
    val origen: String,
    val destino: String,
    val peso: Double,
    val valor: Double,
    val descripcion: String
)
