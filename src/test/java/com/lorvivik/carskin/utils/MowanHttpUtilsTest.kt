package com.lorvivik.carskin.utils

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import startup.StartupApiStub
import java.net.ServerSocket

/** getDownloadUrl against the startup API's stand-in, reached through the JVM's proxy settings. */
@RunWith(RobolectricTestRunner::class)
class MowanHttpUtilsTest {

    private val replies = mutableListOf<String>()
    private var errors = 0

    private val listener = object : MowanHttpUtils.onResponseListener {
        override fun onSuccess(result: String) { replies += result }
        override fun onError() { errors++ }
    }

    private fun proxy(port: Int) {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
    }

    @After
    fun noProxy() {
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    @Test
    fun getDownloadUrlHandsOnTheRecordForThePackage() {
        val server = StartupApiStub.start(0)
        try {
            proxy(server.address.port)
            MowanHttpUtils.getDownloadUrl("com.lorvivik.carskin", listener)
        } finally {
            server.stop(0)
        }
        assertEquals(0, errors)
        assertEquals(1, replies.size)
        assertTrue(replies[0], replies[0].contains("\"package_name\":\"com.lorvivik.carskin\""))
    }

    @Test
    fun noServerGivesOnError() {
        proxy(ServerSocket(0).use { it.localPort })
        MowanHttpUtils.getDownloadUrl("com.lorvivik.carskin", listener)
        assertEquals(1, errors)
        assertTrue(replies.isEmpty())
    }
}
