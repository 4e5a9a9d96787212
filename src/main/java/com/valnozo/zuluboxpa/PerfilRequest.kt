/*
 * Request body of actualizarPerfil: the stored user id and trimmed name.
 */
package com.valnozo.zuluboxpa

data class PerfilRequest(
    val user_id: Int,
    val nombre: String
)
