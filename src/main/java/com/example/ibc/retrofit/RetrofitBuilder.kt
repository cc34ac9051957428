/*
 * Builds the Retrofit proxy for the pubmed.example host, reached through the single instance held
 * in the companion object.
 */
package com.example.ibc.retrofit

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

class RetrofitBuilder private constructor() {


    /**
     * Read on each access to retrofit, so reassigning it affects only proxies built afterwards;
     * Retrofit rejects a base URL without a trailing slash.
     */
    var BASE_URL = "https://pubmed.example/"

    /**
     * Every read builds a new OkHttpClient and proxy, so callers that keep the result avoid
     * rebuilding them.
     */
    val retrofit: ApiEndpointInterface
        get() {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)

            val httpClient = OkHttpClient.Builder()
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
        /**
         * Created once, when the companion is initialized; the private constructor leaves it as
         * the only instance.
         */
        val instance : RetrofitBuilder = RetrofitBuilder()
        }
    }
