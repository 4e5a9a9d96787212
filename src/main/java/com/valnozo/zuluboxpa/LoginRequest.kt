/*
 * Request body of loginUsuario, built from the trimmed login fields.
 */
package com.valnozo.zuluboxpa

data class LoginRequest(
    val email: String,
    val password: String
)
