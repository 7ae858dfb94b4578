/*
 * Carries an access token with its type, plus a user id and name.
 */
package org.solveza.app.data.remote

data class TokenResponse(
    val access_token: String,
    val token_type: String,
    val user_id: Int,
    val name: String
)
