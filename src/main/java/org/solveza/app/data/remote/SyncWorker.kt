/*
 * Uploads locally stored producers and orders that are not yet synced by running as a WorkManager
 * job on an IO thread. The companion object enqueues either a 15-minute periodic request or a
 * one-shot request, each under its own unique name and both requiring a network connection. doWork
 * reads pending rows from AppDatabase and takes the owning user from the first pending producer
 * or, failing that, from the producer of the first pending order. It then passes that user's
 * stored username and password to SyncManager.performSync. Every failure path returns retry rather
 * than failure, so WorkManager keeps rescheduling the job.
 */
package org.solveza.app.data.remote

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.solveza.app.data.local.AppDatabase

/**
 * Worker que sincroniza dados pendentes com o servidor
 * Executa a cada 15 minutos ou quando disparado sob demanda
 */
class SyncWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    companion object {
        private const val TAG = "SyncWorker"
        private const val UNIQUE_PERIODIC_WORK = "solveza_periodic_sync"
        private const val UNIQUE_ONE_SHOT_WORK = "solveza_one_shot_sync"

        /**
         * Agenda o worker para rodar periodicamente (15 min em 15 min)
         */
        fun schedulePeriodicSync(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Fifteen minutes is WorkManager's minimum periodic interval; the exponential backoff
            // starting at one minute only applies when doWork returns retry.
            val periodicWork = PeriodicWorkRequestBuilder<SyncWorker>(
                15, TimeUnit.MINUTES
            )
                .setConstraints(constraints)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    1, TimeUnit.MINUTES
                )
                .build()

            // KEEP leaves an already enqueued periodic job and its timing untouched, so calling
            // this repeatedly does not reset the schedule.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(
                    UNIQUE_PERIODIC_WORK,
                    ExistingPeriodicWorkPolicy.KEEP,
                    periodicWork
                )

            Log.d(TAG, "Sync periódico agendado (15 min)")
        }

        /**
         * Dispara um sync imediato (uma vez)
         */
        fun triggerImmediateSync(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val oneShotWork = OneTimeWorkRequestBuilder<SyncWorker>()
                .setConstraints(constraints)
                .build()

            // REPLACE cancels any pending or running one-shot sync under the same name, so rapid
            // triggers collapse into a single run.
            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    UNIQUE_ONE_SHOT_WORK,
                    ExistingWorkPolicy.REPLACE,
                    oneShotWork
                )

            Log.d(TAG, "Sync imediato disparado")
        }
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        Log.d(TAG, "Iniciando sync worker...")

        try {
            val db = AppDatabase.getInstance(applicationContext)
            
            // Verifica se tem itens pendentes
            val pendingProducers = db.producerDao().getUnsynced()
            val pendingOrders = db.orderDao().getUnsynced()

            // Returning success here schedules no retry, and the periodic job simply runs again at
            // its next interval.
            if (pendingProducers.isEmpty() && pendingOrders.isEmpty()) {
                Log.d(TAG, "Nada para sincronizar, pulando...")
                return@withContext Result.success()
            }

            // Precisa do username e password do usuário atual,
            // identificado pelo primeiro produtor ou pedido pendente
            val producer = pendingProducers.firstOrNull()
            // For example, with no pending producers and a first pending order whose producerId is
            // 7, the user comes from producer 7's row.
            val userId = producer?.userId ?: pendingOrders.firstOrNull()?.let {
                db.producerDao().getById(it.producerId)?.userId
            }

            // Retry rather than failure keeps the job alive, with backoff, until the owning user
            // can be resolved.
            if (userId == null) {
                Log.w(TAG, "Não foi possível identificar o usuário para sync")
                return@withContext Result.retry()
            }

            val user = db.userDao().getById(userId)
            if (user == null) {
                Log.w(TAG, "Usuário não encontrado no banco local")
                return@withContext Result.retry()
            }

            // Executa o sync
            val syncManager = SyncManager(applicationContext, db)
            val syncResult = syncManager.performSync(user.username, user.password)

            if (syncResult.success) {
                Log.d(TAG, "Sync concluído: ${syncResult.producersSynced} producers, ${syncResult.ordersSynced} orders")
                return@withContext Result.success()
            } else {
                Log.e(TAG, "Sync falhou: ${syncResult.errorMessage}")
                return@withContext Result.retry()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erro no sync worker", e)
            return@withContext Result.retry()
        }
    }
}
