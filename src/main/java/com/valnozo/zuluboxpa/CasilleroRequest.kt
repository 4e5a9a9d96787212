/*
 * Request body for obtenerCasillero, carrying the stored Int user id as text.
 */
package com.valnozo.zuluboxpa

data class CasilleroRequest(
    val user_id: String
)
