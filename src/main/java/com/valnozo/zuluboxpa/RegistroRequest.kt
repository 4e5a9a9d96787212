/*
 * Request body of registrarUsuario, which the tests also call directly.
 */
package com.valnozo.zuluboxpa

data class RegistroRequest(
    val nombre: String,
    val email: String,
    val password: String
)
