package org.solveza.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A service order. With id 0, Room generates the key on insert; requestDate is set when the
 * object is built.
 */
@Entity(tableName = "orders")
data class Order(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val producerId: Long,
    val serviceIcon: String,
    val serviceTitle: String,
    val serviceCategory: String,
    val protocol: String,
    val quantity: String,
    val description: String,
    val status: String,
    val prediction: String? = null,
    val photoPath: String? = null,
    val audioPath: String? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val requestDate: Long = System.currentTimeMillis(),
    val approvalDate: Long? = null,
    val deliveryDate: Long? = null,
    val rejectionReason: String? = null,
    val agentId: Long? = null,
    val synced: Boolean = false
)
