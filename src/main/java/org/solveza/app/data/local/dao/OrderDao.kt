/*
 * Room data access for the orders table: a live, newest-first stream of all orders, lookups by id
 * and by the unsynced flag, a row count, and insert and update by primary key.
 */
package org.solveza.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import org.solveza.app.data.model.Order

@Dao
interface OrderDao {
    /** Every order, newest request first. */
    @Query("SELECT * FROM orders ORDER BY requestDate DESC")
    fun getAll(): Flow<List<Order>>

    @Query("SELECT * FROM orders WHERE synced = 0")
    suspend fun getUnsynced(): List<Order>

    @Query("SELECT * FROM orders WHERE id = :id")
    suspend fun getById(id: Long): Order?

    @Query("SELECT COUNT(*) FROM orders")
    suspend fun count(): Int

    /**
     * Returns the new row id.
     */
    @Insert
    suspend fun insert(order: Order): Long

    @Update
    suspend fun update(order: Order)
}
