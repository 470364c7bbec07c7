package com.dratavia.module_common_business.utils

import com.dratavia.commonservice.network.UrlParser
import okhttp3.HttpUrl

/** Sends a request to its domain: scheme, host and port of the domain, path and query of the request. */
class DomainUrlParser : UrlParser {
    override fun parseUrl(domainUrl: HttpUrl, url: HttpUrl): HttpUrl =
            url.newBuilder().scheme(domainUrl.scheme()).host(domainUrl.host()).port(domainUrl.port()).build()
}
