/*
 * Declares Retrofit endpoints for auth, sync push and pull, and health; each suspend call returns
 * a raw Response whose status and body callers check themselves.
 */
package org.solveza.app.data.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    @POST("auth/login")
    suspend fun login(@Body request: LoginRequest): Response<TokenResponse>

    @POST("auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<TokenResponse>

    @POST("sync/push")
    suspend fun syncPush(@Body request: SyncPushRequest): Response<SyncPushResponse>

    /**
     * Retrofit drops a null query parameter, so the default requests a pull with no last_sync
     * value.
     */
    @GET("sync/pull")
    suspend fun syncPull(@Query("last_sync") lastSync: String? = null): Response<SyncPullResponse>

    @GET("health")
    suspend fun healthCheck(): Response<HealthResponse>
}
