package org.solveza.app

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.solveza.app.data.local.AppDatabase
import org.solveza.app.data.remote.SyncWorker

/**
 * Application principal do aplicativo.
 */
class SolvezaApplication : Application() {

    val database: AppDatabase by lazy {
        AppDatabase.getInstance(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first in onCreate so the later work here can already read instance.
        instance = this

        // Abre o banco; o callback de abertura cria o admin padrão se não existir
        CoroutineScope(Dispatchers.IO).launch {
            val userDao = database.userDao()
            // The count is discarded; the query only forces the first open, so onOpen seeding runs
            // off the main thread.
            userDao.count()
        }

        // Agenda sincronização periódica com WorkManager
        SyncWorker.schedulePeriodicSync(this)
    }

    companion object {
        lateinit var instance: SolvezaApplication
            private set
    }
}
