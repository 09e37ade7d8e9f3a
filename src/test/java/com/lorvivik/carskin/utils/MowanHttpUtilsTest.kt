/*
 * Calls MowanHttpUtils.getDownloadUrl against StartupApiStub. It points the JVM-wide https proxy
 * properties at the stub's local port and installs the stub's SSL context as the default socket
 * factory, and noProxy undoes both after each test. Both tests assert straight after the call, so
 * they rely on the listener having been called before getDownloadUrl returns.
 */
package com.lorvivik.carskin.utils

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import startup.StartupApiStub
import java.net.ServerSocket
import javax.net.ssl.HttpsURLConnection

/** getDownloadUrl against the startup API's stand-in, reached over HTTPS through the JVM's proxy settings. */
@RunWith(RobolectricTestRunner::class)
class MowanHttpUtilsTest {

    /**
     * Kept so that noProxy can restore it: the default factory is global to the JVM and would
     * reach later tests.
     */
    private val defaultSockets = HttpsURLConnection.getDefaultSSLSocketFactory()
    private val replies = mutableListOf<String>()
    private var errors = 0

    private val listener = object : MowanHttpUtils.onResponseListener {
        override fun onSuccess(result: String) { replies += result }
        override fun onError() { errors++ }
    }

    private fun proxy(port: Int) {
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", port.toString())
    }

    @After
    fun noProxy() {
        System.clearProperty("https.proxyHost")
        System.clearProperty("https.proxyPort")
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSockets)
    }

    @Test
    fun getDownloadUrlHandsOnTheRecordForThePackage() {
        // Port 0 takes any free port; use closes the proxy and the server once the call returns.
        StartupApiStub.start(0).use {
            proxy(it.port())
            HttpsURLConnection.setDefaultSSLSocketFactory(it.sslContext.socketFactory)
            MowanHttpUtils.getDownloadUrl("com.lorvivik.carskin", listener)
        }
        assertEquals(0, errors)
        assertEquals(1, replies.size)
        // The reply body reaches onSuccess as is; the stub echoes the posted package_name in it.
        assertTrue(replies[0], replies[0].contains("\"package_name\":\"com.lorvivik.carskin\""))
    }

    @Test
    fun noServerGivesOnError() {
        // A socket bound and closed at once yields a port nobody listens on, so the proxy
        // connection fails and onError must be called exactly once.
        proxy(ServerSocket(0).use { it.localPort })
        MowanHttpUtils.getDownloadUrl("com.lorvivik.carskin", listener)
        assertEquals(1, errors)
        assertTrue(replies.isEmpty())
    }
}
