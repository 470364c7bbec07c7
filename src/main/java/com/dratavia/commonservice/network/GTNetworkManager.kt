/*
 * One shared Retrofit setup whose OkHttp client passes every request through an interceptor:
 * headers from addHeader are applied, and a request carrying a Domain-Name header is sent to a url
 * the UrlParser builds from the registered domain. init must run before create, as retrofit is
 * lateinit; a request naming a domain needs putDomain and setUrlParser first, or the !! checks
 * throw.
 */
package com.dratavia.commonservice.network

import android.content.Context
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap

// System property "gt.server" (e.g. http://127.0.0.1:8089/), when set, replaces the base URL and every domain.
class GTNetworkManager private constructor() {
    private val headers = ConcurrentHashMap<String, String>()
    private val domains = ConcurrentHashMap<String, HttpUrl>()
    private var urlParser: UrlParser? = null
    private lateinit var retrofit: Retrofit

    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        val req = chain.request()
        val b = req.newBuilder()
        // b.header replaces a header of the same name already set on the request.
        headers.forEach { (k, v) -> b.header(k, v) }
        val domain = req.header("Domain-Name")
        // The marker header is dropped so it never goes over the wire.
        if (domain != null) b.removeHeader("Domain-Name").url(urlParser!!.parseUrl(domains[domain]!!, req.url()))
        chain.proceed(b.build())
    }.build()

    private fun server(url: String) = System.getProperty("gt.server") ?: url

    fun addHeader(k: String, v: String) = apply { headers[k] = v }

    fun init(context: Context, baseUrl: String) = apply {
        retrofit = Retrofit.Builder().baseUrl(server(baseUrl)).client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create()).build()
    }

    fun putDomain(name: String, url: String) {
        domains[name] = HttpUrl.get(server(url))
    }

    fun setUrlParser(p: UrlParser) {
        urlParser = p
    }

    fun <T> create(service: Class<T>): T = retrofit.create(service)

    companion object {
        private val INSTANCE = GTNetworkManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
