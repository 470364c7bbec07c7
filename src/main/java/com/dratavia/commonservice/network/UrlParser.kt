package com.dratavia.commonservice.network

import okhttp3.HttpUrl

/** Gives the url a request goes to when it names a domain. */
interface UrlParser {
    fun parseUrl(domainUrl: HttpUrl, url: HttpUrl): HttpUrl
}
