// Stand-in for the song data server: a small HTTP server on loopback that answers every GET with
// the given body (stubs/songs.json, in the form DataModel reads, for the start).
package songdata

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

object SongDataServer {
    /**
     * Binds 127.0.0.1 at port (0 picks a free one) to serve body; requests wait until the caller
     * starts the server, as a slow network would, and the caller stops it.
     */
    fun create(body: String, port: Int = 0): HttpServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { exchange ->
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        return server
    }

    fun url(server: HttpServer): String = "http://127.0.0.1:${server.address.port}/songs.json"
}
