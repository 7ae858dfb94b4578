/*
 * Request and response bodies for login and sync; Gson maps fields by name, so the snake_case
 * names must match the server's JSON keys.
 */
package org.solveza.app.data.remote

data class LoginRequest(val username: String, val password: String)

data class SyncPushRequest(
    val producers: List<ProducerSync>,
    val orders: List<OrderSync>
)

data class SyncPushResponse(
    val synced_producers: List<SyncedItem>,
    val synced_orders: List<SyncedItem>,
    val errors: List<String>
)

data class SyncPullResponse(
    val orders: List<OrderResponse>,
    val server_time: String
)
