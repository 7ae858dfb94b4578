/*
 * Checks the Room database the app opens: sample rows are seeded once, the DAO queries order and
 * filter as the screens expect, and login matches the password. Each test starts from the
 * FreshDatabase rule and reads through app.database.
 */
package org.solveza.app.data.local

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.solveza.app.FreshDatabase
import org.solveza.app.app
import org.solveza.app.forgetDatabase
import org.solveza.app.registerProducer

@RunWith(AndroidJUnit4::class)
class AppDatabaseTest {
    @get:Rule
    val freshDatabase = FreshDatabase()

    private val db = app.database

    @Test
    fun seedsOnlyOnTheFirstOpen() {
        // Any DAO call forces the first open, which is when seeding is expected. The test then
        // relies on forgetDatabase so that getInstance opens the same file anew. A second seed
        // would show as counts above 1, 1 and 5.
        runBlocking { db.userDao().count() }
        forgetDatabase()
        val reopened = AppDatabase.getInstance(app).openHelper.writableDatabase
        fun count(sql: String) = reopened.query(sql).use { it.moveToFirst(); it.getInt(0) }
        assertEquals(1, count("SELECT COUNT(*) FROM users WHERE username = 'admin'"))
        assertEquals(1, count("SELECT COUNT(*) FROM producers"))
        assertEquals(5, count("SELECT COUNT(*) FROM orders"))
    }

    @Test
    fun getAllListsNewestRequestFirst() = runBlocking {
        val protocols = db.orderDao().getAll().first().map { it.protocol }
        assertEquals(listOf("#2026-0042", "#2026-0039", "#2026-0035", "#2026-0031", "#2026-0028"), protocols)
    }

    @Test
    fun getUnsyncedReturnsOnlyRowsNotSynced() = runBlocking {
        registerProducer()
        assertEquals(listOf("987.654.321-00"), db.producerDao().getUnsynced().map { it.cpf })
        assertEquals(listOf("#2026-0048"), db.orderDao().getUnsynced().map { it.protocol })
    }

    @Test
    fun loginRefusesAWrongPassword() = runBlocking {
        assertNotNull(db.userDao().login("admin", "123456"))
        assertNull(db.userDao().login("admin", "654321"))
    }
}
