/*
 * Request body of solicitarRecuperacion, carrying only the account's email.
 */
package com.valnozo.zuluboxpa

data class RecuperarRequest(
    val email: String
)
