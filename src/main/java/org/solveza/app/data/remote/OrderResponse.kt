package org.solveza.app.data.remote

// === Responses ===

data class OrderResponse(
    val server_id: Int,
    val device_order_id: Long?,
    val device_producer_id: Long?,
    val service_title: String?,
    val service_category: String?,
    val protocol: String?,
    val status: String?,
    val prediction: String?,
    val request_date: String?,
    val approval_date: String?,
    val delivery_date: String?,
    val rejection_reason: String?,
    val agent_id: String?,
    val updated_at: String?
)
