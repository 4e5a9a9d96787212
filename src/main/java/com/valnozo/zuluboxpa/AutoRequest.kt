/*
 * Request body for importarAuto, which sends the year as text and user_id as an Int.
 */
package com.valnozo.zuluboxpa

data class AutoRequest(
    val user_id: Int,
    val marca: String,
    val modelo: String,
    val anio: String,
    val ubicacion: String
)
