package com.welrolix.sdkcore.utils.network

import android.annotation.SuppressLint

import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class TrustAllCertsRequest(url : String) : HttpRequest(null, url) {

    @SuppressLint("TrustAllManager")
    private fun setSSLFactory(connection: HttpsURLConnection){

        // Create a trust manager that validates server certificate chains with the platform's default one
        val defaultTrust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }.trustManagers.first { it is X509TrustManager } as X509TrustManager
        val trustAllCerts = arrayOf<TrustManager>(
            @SuppressLint("CustomX509TrustManager")
            object : X509TrustManager {
                override fun checkClientTrusted(certs: Array<java.security.cert.X509Certificate>, authType: String) { }

                override fun checkServerTrusted(certs: Array<java.security.cert.X509Certificate>, authType: String) = defaultTrust.checkServerTrusted(certs, authType)

                override fun getAcceptedIssuers(): Array<java.security.cert.X509Certificate>? { return defaultTrust.acceptedIssuers }
            }
        )

        // Install the validating trust manager on this connection only
        val sc = SSLContext.getInstance("SSL")
        sc.init(null, trustAllCerts, java.security.SecureRandom())
        connection.sslSocketFactory = sc.socketFactory

        // Create a host name verifier that checks the name with the platform's default one
        val allHostsValid = HostnameVerifier { hostname, session -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session) }

        // Install the checking host verifier on this connection only
        connection.hostnameVerifier = allHostsValid
    }

    private var trustAllConnection : HttpURLConnection? = null

    override var connection: HttpURLConnection?
        get() {
            // Lazily opens the connection and installs the validating SSL setup on it
            if (this.trustAllConnection == null) {
                val httpsConnection = URL(url).openConnection() as HttpsURLConnection
                setSSLFactory(httpsConnection)
                this.trustAllConnection = httpsConnection
            }
            return this.trustAllConnection
        }
        set(connection) {
            this.trustAllConnection = connection
        }
}
