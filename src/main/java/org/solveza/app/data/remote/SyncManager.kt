/*
 * Synchronizes local producers and orders with a remote API in three stages run in order by
 * performSync: authenticate, push unsynced rows, then pull server-side order changes. Login or
 * registration stores a token through TokenManager, and pull reads and replaces the last-sync time
 * kept there. A failed push throws, so pull is skipped for that run. Any exception becomes a
 * failed SyncResult, except that a message containing "401" triggers one token reset, re-login and
 * a retried sync.
 */
package org.solveza.app.data.remote

import android.content.Context
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.solveza.app.data.local.AppDatabase
import org.solveza.app.data.model.Order
import org.solveza.app.data.model.Producer

/**
 * SyncManager — orquestra push/pull do sync bidirecional.
 *
 * Fluxo:
 *   1. Login (se não tiver token; registra se o usuário não existir no servidor)
 *   2. Push: envia dados locais não sincronizados
 *   3. Pull: busca atualizações do servidor (status, previsão)
 *   4. Limpar flags após confirmação
 */
class SyncManager(private val context: Context, private val database: AppDatabase) {

    /**
     * Built lazily, so the Retrofit service is only obtained when the first request is made.
     */
    private val api: ApiService by lazy { RetrofitClient.getApiService(context) }
    /**
     * Timestamps are exchanged as second-precision UTC strings with no zone suffix, and
     * milliseconds are dropped; for example, epoch millis 0 formats as "1970-01-01T00:00:00".
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    companion object {
        private const val TAG = "SyncManager"
    }

    /**
     * Resultado do sync
     */
    data class SyncResult(
        val success: Boolean,
        val producersSynced: Int = 0,
        val ordersSynced: Int = 0,
        val ordersUpdated: Int = 0,
        val errorMessage: String? = null
    )

    /**
     * Executa sincronização completa (login + push + pull). After a 401 it logs in again and
     * retries once, with retryOn401 false.
     */
    suspend fun performSync(username: String, password: String, retryOn401: Boolean = true): SyncResult {
        return try {
            Log.d(TAG, "Iniciando sincronização...")

            // 1. Garante autenticação
            val token = TokenManager.getToken(context)
            // Only a missing token causes a login here; a stored but expired token is used as is
            // and shows up later as a 401 handled in the catch block.
            if (token == null) {
                Log.d(TAG, "Sem token, fazendo login...")
                val loginOk = doLogin(username, password)
                if (!loginOk) {
                    return SyncResult(false, errorMessage = "Falha no login com o servidor")
                }
            }

            // 2. Push dados locais
            val pushResult = doPush()

            // 3. Pull atualizações do servidor
            val updatedOrders = doPull()

            // In pushResult, first is the number of producers and second the number of orders the
            // server confirmed.
            Log.d(TAG, "Sincronização concluída: ${pushResult.first} producers, ${pushResult.second} orders pushed, $updatedOrders orders updated")

            SyncResult(
                success = true,
                producersSynced = pushResult.first,
                ordersSynced = pushResult.second,
                ordersUpdated = updatedOrders
            )
        } catch (e: Exception) {
            Log.e(TAG, "Erro na sincronização", e)
            // Se token expirou, limpa e tenta de novo (uma vez)
            if (retryOn401 && e.message?.contains("401") == true) {
                // The 401 test matches the text of the exceptions thrown by doPush and doPull,
                // such as "Push falhou: 401". Logging in here saves a fresh token before the
                // nested performSync runs.
                TokenManager.clearAll(context)
                try {
                    val loginOk = doLogin(username, password)
                    if (loginOk) {
                        // The nested call passes retryOn401 = false, so a second 401 ends as an
                        // ordinary failure instead of looping.
                        return performSync(username, password, retryOn401 = false) // retry
                    }
                    return SyncResult(false, errorMessage = "Token expirado e re-login falhou")
                } catch (retryEx: Exception) {
                    // A network or parsing failure during re-login is reported on its own rather
                    // than as the original error.
                    return SyncResult(false, errorMessage = "Erro ao tentar re-login: ${retryEx.message}")
                }
            }
            // Also reached for a 401 on the retried pass and for any error whose message lacks
            // "401".
            SyncResult(false, errorMessage = e.message ?: "Erro desconhecido")
        }
    }

    // ==================== LOGIN ====================

    private suspend fun doLogin(username: String, password: String): Boolean {
        // Tenta login primeiro
        val response = api.login(LoginRequest(username, password))
        // Success needs both a 2xx code and a parsed body. The saved access token is then used by
        // the push and pull requests.
        if (response.isSuccessful && response.body() != null) {
            TokenManager.saveToken(context, response.body()!!.access_token)
            Log.d(TAG, "Login bem-sucedido, user_id: ${response.body()!!.user_id}")
            return true
        }

        // Se usuário não existe, registra
        if (response.code() == 401) {
            Log.d(TAG, "Usuário não existe no servidor, tentando registrar...")
            // A 401 from login is treated as an unknown user, and registration is attempted
            // instead.
            return doRegister(username, password)
        }

        Log.e(TAG, "Erro no login: ${response.code()} - ${response.errorBody()?.string()}")
        return false
    }

    private suspend fun doRegister(username: String, password: String): Boolean {
        // Pega dados do usuário local
        val localUser = database.userDao().getByUsername(username)

        // Profile fields come from the local user row when one exists. Otherwise the name defaults
        // to the username, the role to "producer", and phone and device_user_id stay null.
        val registerRequest = RegisterRequest(
            username = username,
            password = password,
            name = localUser?.name ?: username,
            phone = localUser?.phone,
            role = localUser?.role ?: "producer",
            device_user_id = localUser?.id?.toInt()
        )

        val response = api.register(registerRequest)
        if (response.isSuccessful && response.body() != null) {
            TokenManager.saveToken(context, response.body()!!.access_token)
            Log.d(TAG, "Registro bem-sucedido, user_id: ${response.body()!!.user_id}")
            return true
        }

        Log.e(TAG, "Erro no registro: ${response.code()} - ${response.errorBody()?.string()}")
        return false
    }

    // ==================== PUSH ====================

    private suspend fun doPush(): Pair<Int, Int> {
        // Both lists are read before any request, and no request is made when both are empty.
        val unsyncedProducers = database.producerDao().getUnsynced()
        val unsyncedOrders = database.orderDao().getUnsynced()

        if (unsyncedProducers.isEmpty() && unsyncedOrders.isEmpty()) {
            Log.d(TAG, "Nada para sincronizar (push)")
            return Pair(0, 0)
        }

        Log.d(TAG, "Push: ${unsyncedProducers.size} producers, ${unsyncedOrders.size} orders")

        val pushRequest = SyncPushRequest(
            producers = unsyncedProducers.map { it.toSyncDto() },
            orders = unsyncedOrders.map { it.toSyncDto() }
        )

        val response = api.syncPush(pushRequest)
        if (!response.isSuccessful || response.body() == null) {
            val errorBody = response.errorBody()?.string()
            Log.e(TAG, "Erro no push: ${response.code()} - $errorBody")
            // Throwing here aborts performSync before the pull. The status code in the message
            // lets a 401 reach the retry path.
            throw Exception("Push falhou: ${response.code()}")
        }

        val result = response.body()!!

        // Marca como sincronizados no local
        for (synced in result.synced_producers) {
            // Only rows the server lists as synced are flagged, looked up by the returned
            // device_id. Rows missing locally are skipped, and rows the server left out stay
            // unsynced for the next push.
            val local = database.producerDao().getById(synced.device_id)
            if (local != null) {
                database.producerDao().update(local.copy(synced = true))
            }
        }

        for (synced in result.synced_orders) {
            val local = database.orderDao().getById(synced.device_id)
            if (local != null) {
                database.orderDao().update(local.copy(synced = true))
            }
        }

        // Partial errors are only logged. The affected rows keep synced = false and are sent again
        // on the next sync.
        if (result.errors.isNotEmpty()) {
            Log.w(TAG, "Push com erros parciais: ${result.errors}")
        }

        // The counts reflect what the server confirmed, not how many rows were sent.
        return Pair(result.synced_producers.size, result.synced_orders.size)
    }

    // ==================== PULL ====================

    private suspend fun doPull(): Int {
        val lastSync = TokenManager.getLastSync(context)
        Log.d(TAG, "Pull: last_sync = $lastSync")

        val response = api.syncPull(lastSync)
        if (!response.isSuccessful || response.body() == null) {
            Log.e(TAG, "Erro no pull: ${response.code()}")
            throw Exception("Pull falhou: ${response.code()}")
        }

        // server_time is saved as the next last_sync only after the loop completes. If an update
        // fails partway through, the old value remains and the next pull asks for the same window
        // again.
        val pullData = response.body()!!
        var updatedCount = 0

        // Atualiza pedidos locais cujo status mudou no servidor
        for (serverOrder in pullData.orders) {
            // Pull never inserts orders. Server orders with no device id or no matching local row
            // are ignored.
            val deviceId = serverOrder.device_order_id ?: continue
            val localOrder = database.orderDao().getById(deviceId) ?: continue

            // Only a non-null status that differs from the local one triggers an update. A changed
            // prediction or date with an unchanged status is not applied.
            val statusChanged = serverOrder.status != null && serverOrder.status != localOrder.status

            if (statusChanged) {
                // Each field falls back to the local value when the server's value is null, an
                // unparseable date, or a non-numeric agent_id. Setting synced = true keeps the
                // pulled change from being pushed back.
                val updated = localOrder.copy(
                    status = serverOrder.status ?: localOrder.status,
                    prediction = serverOrder.prediction ?: localOrder.prediction,
                    approvalDate = serverOrder.approval_date?.let {
                        try { dateFormat.parse(it)?.time } catch (e: Exception) { null }
                    } ?: localOrder.approvalDate,
                    deliveryDate = serverOrder.delivery_date?.let {
                        try { dateFormat.parse(it)?.time } catch (e: Exception) { null }
                    } ?: localOrder.deliveryDate,
                    rejectionReason = serverOrder.rejection_reason ?: localOrder.rejectionReason,
                    agentId = serverOrder.agent_id?.toLongOrNull() ?: localOrder.agentId,
                    synced = true
                )
                database.orderDao().update(updated)
                updatedCount++
            }
        }

        // Salva novo last_sync
        TokenManager.saveLastSync(context, pullData.server_time)

        Log.d(TAG, "Pull concluído: $updatedCount orders atualizados")
        return updatedCount
    }

    // ==================== CONVERTERS ====================

    private fun Producer.toSyncDto(): ProducerSync {
        // The local id goes out as device_producer_id, and both timestamps are formatted with the
        // shared UTC dateFormat.
        return ProducerSync(
            device_producer_id = id,
            name = name,
            cpf = cpf,
            phone = phone,
            email = email,
            property_name = propertyName,
            municipality = municipality,
            state = state,
            area_hectares = areaHectares,
            latitude = latitude,
            longitude = longitude,
            caf_number = cafNumber,
            caf_expiry = cafExpiry,
            caf_active = cafActive,
            nis_number = nisNumber,
            created_at = dateFormat.format(Date(createdAt)),
            updated_at = dateFormat.format(Date(updatedAt))
        )
    }

    private fun Order.toSyncDto(): OrderSync {
        // Null approval and delivery dates stay null rather than being formatted. agentId is sent
        // as a string, and doPull converts it back with toLongOrNull.
        return OrderSync(
            device_order_id = id,
            device_producer_id = producerId,
            service_icon = serviceIcon,
            service_title = serviceTitle,
            service_category = serviceCategory,
            protocol = protocol,
            quantity = quantity,
            description = description,
            status = status,
            prediction = prediction,
            photo_path = photoPath,
            audio_path = audioPath,
            latitude = latitude,
            longitude = longitude,
            request_date = dateFormat.format(Date(requestDate)),
            approval_date = approvalDate?.let { dateFormat.format(Date(it)) },
            delivery_date = deliveryDate?.let { dateFormat.format(Date(it)) },
            rejection_reason = rejectionReason,
            agent_id = agentId?.toString()
        )
    }
}
