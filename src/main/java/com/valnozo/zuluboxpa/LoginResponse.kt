package com.valnozo.zuluboxpa

/**
 * Reply of loginUsuario and registrarUsuario; id and nombre come with status "success".
 */
data class LoginResponse(
    val status: String?,
    val message: String?,
    val id: Int?,
    val nombre: String?
)
