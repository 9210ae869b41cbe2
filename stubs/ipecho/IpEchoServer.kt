// Stand-in for the external-address service that MainActivity asks: a local HTTP server that
// answers every request with the caller's own address. startAsProxy() makes it the JVM's HTTP proxy
// (http.proxyHost / http.proxyPort), so the app's request reaches it and never the real host.
package ipecho

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

object IpEchoServer {
    fun startAsProxy(): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = exchange.remoteAddress.address.hostAddress.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.address.port.toString())
        return server
    }
}
