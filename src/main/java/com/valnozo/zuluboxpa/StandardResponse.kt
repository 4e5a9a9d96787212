package com.valnozo.zuluboxpa

/**
 * Reply of the calls that only report an outcome; either field may be missing.
 */
data class StandardResponse(
    val status: String?,
    val message: String?
)
