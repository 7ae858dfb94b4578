/*
 * Carries one producer record for syncing, keyed by a non-null device_producer_id and name; every
 * other field is optional and defaults to null.
 */
package org.solveza.app.data.remote

/**
 * caf_active defaults to false rather than null, so leaving it out gives false, while an explicit
 * null can still be passed.
 */
data class ProducerSync(
    val device_producer_id: Long,
    val name: String,
    val cpf: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val property_name: String? = null,
    val municipality: String? = null,
    val state: String? = null,
    val area_hectares: Double? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val caf_number: String? = null,
    val caf_expiry: String? = null,
    val caf_active: Boolean? = false,
    val nis_number: String? = null,
    val created_at: String? = null,
    val updated_at: String? = null
)
