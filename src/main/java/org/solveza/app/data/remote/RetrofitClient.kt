/*
 * Builds an API client bound to the application context, with an interceptor that reads the
 * current token before every request. A new OkHttp client and Retrofit instance are made on each
 * call.
 */
package org.solveza.app.data.remote

import android.content.Context
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.solveza.app.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the programme's API client. The base URL is the string resource server_base_url; each
 * request carries the stored token, when there is one, as a Bearer Authorization header.
 */
object RetrofitClient {
    fun getApiService(context: Context): ApiService {
        val appContext = context.applicationContext
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = runBlocking { TokenManager.getToken(appContext) }
                val request = chain.request().newBuilder()
                if (token != null) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(appContext.getString(R.string.server_base_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
