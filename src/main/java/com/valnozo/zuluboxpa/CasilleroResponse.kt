/*
 * Reply to obtenerCasillero, in which every field is nullable, so CasilleroActivity falls back
 * when one is absent.
 */
package com.valnozo.zuluboxpa

data class CasilleroResponse(
    val status: String?,
    val nombreCompleto: String?,
    val message: String?
)
