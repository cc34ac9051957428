/*
 * Builds the same ApiEndpointInterface as RetrofitBuilder, with the same logging and timeouts, but
 * aimed at the api.example host.
 */
package com.example.ibc.retrofit

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

class RetrofitBuilderOtherApps private constructor() {

    var BASE_URL = "https://api.example/api/"

    /**
     * Each read builds a fresh client with 10-minute connect, read and write timeouts, logging
     * request and response lines.
     */
    val retrofit: ApiEndpointInterface
        get() {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)

            val httpClient  = OkHttpClient.Builder()
            httpClient.connectTimeout(10, TimeUnit.MINUTES) // connect timeout
            httpClient.readTimeout(10, TimeUnit.MINUTES) // socket timeout
            httpClient.writeTimeout(10, TimeUnit.MINUTES)
            httpClient.addInterceptor(loggingInterceptor)

            return Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(httpClient.build())
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build()
                    .create(ApiEndpointInterface::class.java)
        }

    companion object {
        val instance : RetrofitBuilderOtherApps = RetrofitBuilderOtherApps()
        }
    }
