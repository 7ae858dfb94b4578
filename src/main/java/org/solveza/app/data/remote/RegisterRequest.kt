/*
 * Carries registration details; role defaults to "producer", and phone and device_user_id default
 * to null.
 */
package org.solveza.app.data.remote

data class RegisterRequest(
    val username: String,
    val password: String,
    val name: String,
    val phone: String? = null,
    val role: String = "producer",
    val device_user_id: Int? = null
)
