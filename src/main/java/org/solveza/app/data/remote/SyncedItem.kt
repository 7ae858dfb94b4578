/*
 * Pairs a local device row id with the id the server assigned to it.
 */
package org.solveza.app.data.remote

data class SyncedItem(
    val device_id: Long,
    val server_id: Int
)
