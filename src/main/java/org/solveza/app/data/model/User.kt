/*
 * Defines the Room entity for the users table, holding login credentials, display name, role and
 * account status flags.
 */
package org.solveza.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Role defaults to "admin" and isAdmin to false; they are separate columns.
 */
@Entity(tableName = "users")
data class User(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val username: String,
    val password: String,
    val name: String,
    val role: String = "admin",
    val isAdmin: Boolean = false,
    val isActive: Boolean = true,
    val isPhoneVerified: Boolean = false,
    val phone: String = ""
)
