/*
 * Holds a producer record from the remote side; only server_id is required, and every other field
 * may be null.
 */
package org.solveza.app.data.remote

data class ProducerResponse(
    val server_id: Int,
    val device_producer_id: Long?,
    val name: String?,
    val cpf: String?,
    val phone: String?,
    val email: String?,
    val property_name: String?,
    val municipality: String?,
    val state: String?,
    val updated_at: String?
)
