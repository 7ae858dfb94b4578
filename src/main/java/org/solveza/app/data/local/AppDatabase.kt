/*
 * Defines the one Room database for users, producers and orders and gives out one shared instance
 * through getInstance. Building it adds an open callback that, each time the database opens,
 * counts users named admin and seeds an admin, a sample producer and five sample orders when there
 * are none. A missing migration is handled by destructive fallback, which recreates empty tables,
 * so the next open seeds them again. Callers reach the tables through the three DAO accessors,
 * which Room implements.
 */
package org.solveza.app.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import org.solveza.app.data.local.dao.OrderDao
import org.solveza.app.data.local.dao.ProducerDao
import org.solveza.app.data.local.dao.UserDao
import org.solveza.app.data.model.Order
import org.solveza.app.data.model.Producer
import org.solveza.app.data.model.User

/**
 * Banco de dados Room principal do aplicativo SOLVEZA.
 */
@Database(
    entities = [User::class, Producer::class, Order::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun orderDao(): OrderDao
    abstract fun producerDao(): ProducerDao
    abstract fun userDao(): UserDao

    companion object {
        /**
         * Volatile, so a thread that reads a non-null value outside the lock sees the fully built
         * instance.
         */
        @Volatile private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            // Double-checked locking: the first null check skips the lock once the database
            // exists, and the second, inside synchronized, stops two threads that both passed the
            // first check from building two databases.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context): AppDatabase {
            // Built with the application context, so the singleton holds no reference to any
            // Activity.
            return Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                "solveza_database"
            )
            .addCallback(object : Callback() {
                // Runs on every open, not only on creation, so if the admin row is deleted it is
                // recreated the next time the database opens.
                override fun onOpen(db: SupportSQLiteDatabase) {
                    super.onOpen(db)
                    // Verifica se usuário admin existe; se não, cria
                    val cursor = db.query("SELECT COUNT(*) FROM users WHERE username = 'admin'")
                    // COUNT(*) always returns exactly one row, so moveToFirst and getInt(0) need
                    // no check for an empty cursor.
                    cursor.moveToFirst()
                    val count = cursor.getInt(0)
                    cursor.close()
                    // Any positive count skips seeding completely, so the sample producer and
                    // orders are only added together with a new admin.
                    if (count <= 0) seedDatabase(db)
                }
            })
            .fallbackToDestructiveMigration()
            .build()
        }

        /**
         * Popula o banco com dados iniciais (admin + produtor + pedidos de exemplo).
         */
        private fun seedDatabase(db: SupportSQLiteDatabase) {
            // One timestamp is shared by every seed row, and order dates are offsets in days back
            // from it; for example 1000L * 60 * 60 * 24 * 7 is 604,800,000 ms, one week earlier.
            val now = System.currentTimeMillis()

            // Usuário admin padrão
            db.execSQL(
                "INSERT INTO users (username, password, name, role, isAdmin, isActive, isPhoneVerified, phone) " +
                "VALUES ('admin', '123456', 'Administrador', 'admin', 1, 1, 1, '')"
            )

            // Produtor de exemplo
            db.execSQL(
                """INSERT INTO producers (name, cpf, phone, email, propertyName, municipality, state, areaHectares,
                   latitude, longitude, cafNumber, cafExpiry, cafActive, nisNumber, createdAt, updatedAt, synced)
                   VALUES ('Pedro Almeida Costa', '123.456.789-00', '(99) 90000-0000', 'produtor.exemplo@mail.example',
                   'Sítio Boa Esperança', 'Município', 'UF', 15.0,
                   -5.0892, -42.8019, 'CAF-2024-001234', '31/12/2027', 1, '12345678901',
                   $now, $now, 1)"""
            )

            // Pedidos de exemplo
            db.execSQL(
                """INSERT INTO orders (producerId, serviceIcon, serviceTitle, serviceCategory, protocol, quantity,
                   description, status, latitude, longitude, requestDate, synced)
                   VALUES (1, '💧', 'Caixa d''Água 5.000L', 'Água', '#2026-0042', '1 unidade',
                   '', 'Aprovado', 0.0, 0.0, ${now - 1000L * 60 * 60 * 24 * 7}, 1)"""
            )
            // Unlike the first order, this one fills prediction, and its requestDate is ten days
            // back.
            db.execSQL(
                """INSERT INTO orders (producerId, serviceIcon, serviceTitle, serviceCategory, protocol, quantity,
                   description, status, prediction, latitude, longitude, requestDate, synced)
                   VALUES (1, '🚜', 'Hora-Máquina Trator', 'Trator', '#2026-0039', '8 horas',
                   '', 'Em Rota', '📍 Previsão: Terça-feira, manhã',
                   0.0, 0.0, ${now - 1000L * 60 * 60 * 24 * 10}, 1)"""
            )
            // Completed orders also set deliveryDate, here five days after requestDate (15 and 10
            // days back).
            db.execSQL(
                """INSERT INTO orders (producerId, serviceIcon, serviceTitle, serviceCategory, protocol, quantity,
                   description, status, latitude, longitude, requestDate, deliveryDate, synced)
                   VALUES (1, '🐟', 'Alevinos Tilápia x500', 'Peixes', '#2026-0035', '500 alevinos',
                   '', 'Concluído', 0.0, 0.0,
                   ${now - 1000L * 60 * 60 * 24 * 15},
                   ${now - 1000L * 60 * 60 * 24 * 10}, 1)"""
            )
            // The same completed shape as the previous order, with requestDate 20 days back and
            // deliveryDate 15 days back.
            db.execSQL(
                """INSERT INTO orders (producerId, serviceIcon, serviceTitle, serviceCategory, protocol, quantity,
                   description, status, latitude, longitude, requestDate, deliveryDate, synced)
                   VALUES (1, '🌾', 'Pulverizador Costal', 'Equipamentos', '#2026-0031', '1 unidade',
                   '', 'Concluído', 0.0, 0.0,
                   ${now - 1000L * 60 * 60 * 24 * 20},
                   ${now - 1000L * 60 * 60 * 24 * 15}, 1)"""
            )
            // The rejected order carries rejectionReason and leaves out deliveryDate.
            db.execSQL(
                """INSERT INTO orders (producerId, serviceIcon, serviceTitle, serviceCategory, protocol, quantity,
                   description, status, rejectionReason, latitude, longitude, requestDate, synced)
                   VALUES (1, '💧', 'Kit Irrigação', 'Água', '#2026-0028', '1 kit',
                   '', 'Não Deferido', 'Área inferior ao mínimo exigido',
                   0.0, 0.0, ${now - 1000L * 60 * 60 * 24 * 25}, 1)"""
            )
        }
    }
}
