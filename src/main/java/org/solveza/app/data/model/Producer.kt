/*
 * Defines the Room entity for the producers table: a producer's contact details, property location
 * and area, and CAF and NIS registration data, with an optional link to a user id.
 */
package org.solveza.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room generate the key on insert. Both timestamps default to epoch milliseconds
 * at construction, and synced starts false.
 */
@Entity(tableName = "producers")
data class Producer(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val userId: Long? = null,
    val name: String,
    val cpf: String,
    val phone: String = "",
    val email: String = "",
    val propertyName: String = "",
    val municipality: String = "",
    val state: String = "",
    val areaHectares: Double = 0.0,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val cafNumber: String = "",
    val cafExpiry: String = "",
    val cafActive: Boolean = false,
    val nisNumber: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val synced: Boolean = false
)
