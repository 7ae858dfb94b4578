package org.solveza.app.data.remote

// === Requests ===

data class OrderSync(
    val device_order_id: Long,
    val device_producer_id: Long,
    val service_icon: String? = null,
    val service_title: String? = null,
    val service_category: String? = null,
    val protocol: String? = null,
    val quantity: String? = null,
    val description: String? = null,
    val status: String? = null,
    val prediction: String? = null,
    val photo_path: String? = null,
    val audio_path: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val request_date: String? = null,
    val approval_date: String? = null,
    val delivery_date: String? = null,
    val rejection_reason: String? = null,
    val agent_id: String? = null
)
