/*
 * Room data access for producers, found by id, by owning user, by CPF or by the unsynced flag,
 * with insert returning the new row id and update matching by primary key.
 */
package org.solveza.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import org.solveza.app.data.model.Producer

@Dao
interface ProducerDao {
    @Query("SELECT * FROM producers WHERE id = :id")
    suspend fun getById(id: Long): Producer?

    @Query("SELECT * FROM producers WHERE cpf = :cpf LIMIT 1")
    suspend fun getByCpf(cpf: String): Producer?

    @Query("SELECT * FROM producers WHERE userId = :userId LIMIT 1")
    suspend fun getByUserId(userId: Long): Producer?

    @Query("SELECT * FROM producers WHERE synced = 0")
    suspend fun getUnsynced(): List<Producer>

    @Insert
    suspend fun insert(producer: Producer): Long

    @Update
    suspend fun update(producer: Producer)
}
