package org.solveza.app

import android.app.Application
import androidx.work.Configuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.solveza.app.data.local.AppDatabase
import org.solveza.app.data.remote.SyncWorker

/**
 * Application principal do aplicativo. As Configuration.Provider it lets WorkManager start on
 * first use where androidx.startup's provider has not run yet (Robolectric).
 */
class SolvezaApplication : Application(), Configuration.Provider {

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    val database: AppDatabase by lazy {
        AppDatabase.getInstance(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first in onCreate so the later work here can already read instance.
        instance = this

        // Abre o banco; o callback de abertura cria o admin padrão se não existir
        CoroutineScope(Dispatchers.IO).launch {
            // The count is discarded; the query only forces the first open, so onOpen seeding runs
            // off the main thread.
            database.userDao().count()
        }

        // Agenda sincronização periódica com WorkManager
        SyncWorker.schedulePeriodicSync(this)
    }

    companion object {
        lateinit var instance: SolvezaApplication
            private set
    }
}
