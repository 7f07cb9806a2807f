// Stand-in for the R2 / Firebase Storage object storage: a local HTTP object store on 127.0.0.1 that keeps the
// bytes of each PUT under a folder and serves them back on GET.
package objectstore

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import di.dataFolder
import di.objectStorePort
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class ObjectStoreServer(port: Int, private val folder: File) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    /** The port the server listens on (a free one when it was created with port 0). */
    val port: Int
        get() = server.address.port

    fun start(): ObjectStoreServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val target = File(folder, path)
        when {
            path.isEmpty() || path.split('/').contains("..") -> exchange.sendResponseHeaders(400, -1)
            exchange.requestMethod == "PUT" -> {
                target.parentFile.mkdirs()
                target.writeBytes(exchange.requestBody.readBytes())
                exchange.sendResponseHeaders(200, -1)
            }
            exchange.requestMethod != "GET" -> exchange.sendResponseHeaders(405, -1)
            !target.isFile -> exchange.sendResponseHeaders(404, -1)
            else -> {
                val bytes = target.readBytes()
                exchange.responseHeaders.add("Content-Type", contentType(target.name))
                exchange.sendResponseHeaders(200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                exchange.responseBody.write(bytes)
            }
        }
    }

    private fun contentType(name: String) = when (name.substringAfterLast('.').lowercase()) {
        "png" -> "image/png"
        "jpg", "jpeg" -> "image/jpeg"
        "json" -> "application/json"
        else -> "application/octet-stream"
    }
}

/** Serves the folder festival.objectStoreDir (else <dataFolder>/objects) on the port festival.objectStorePort. */
fun main() {
    val folder = File(System.getProperty("festival.objectStoreDir") ?: File(dataFolder, "objects").path)
    val server = ObjectStoreServer(objectStorePort, folder).start()
    println("http://127.0.0.1:${server.port}/")
}
