// Stand-in for the com.urlhttp HTTP client library, which no registry here serves: only the members
// this SDK calls. HttpRequestHelper sends what it describes.
package com.urlhttp

class Request private constructor(
    val url: String,
    val method: String,
    val body: RequestBody?
) {
    class Builder {
        private var url = ""
        private var method = "GET"
        private var body: RequestBody? = null

        fun url(url: String) = apply { this.url = url }

        /** This client sets no default headers, so there is nothing to remove. */
        fun removeHeader(name: String) = this

        fun put(body: RequestBody) = apply { method = "PUT"; this.body = body }

        fun post(body: RequestBody) = apply { method = "POST"; this.body = body }

        fun build() = Request(url, method, body)
    }
}

class RequestBody private constructor(val contentType: String?, val bytes: ByteArray) {

    class Builder {
        private var contentType: String? = null
        private var bytes = ByteArray(0)

        fun contentType(contentType: String) = apply { this.contentType = contentType }

        fun addParameter(bytes: ByteArray) = apply { this.bytes += bytes }

        fun build() = RequestBody(contentType, bytes)
    }
}
