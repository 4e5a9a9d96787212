// Stand-in for the app's PHP API (the api_*.php paths of ApiService), which can't be had here:
// a small in-memory server on 127.0.0.1 for the tests and the start. It is not the real server.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

object ApiStub {
    class User(val id: Int, var nombre: String, val email: String, val password: String) {
        var avatar: String? = null
        val paquetes = mutableListOf<Map<String, String>>()
        /** What the app sent to api_cotizar.php and api_auto.php, as received. */
        val cotizaciones = mutableListOf<JsonObject>()
        val autos = mutableListOf<JsonObject>()
    }

    val users = mutableListOf<User>()
    private val gson = Gson()

    /** The base URL of the server, started on a free port at first use. */
    val url: String by lazy {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject()
            val userId = exchange.requestURI.query?.substringAfter("user_id=")
            val reply = synchronized(this) { gson.toJson(answer(exchange.requestURI.path.removePrefix("/"), body, userId)) }.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
        "http://127.0.0.1:${server.address.port}/"
    }

    /** Records a package that the warehouse received for a user. */
    fun recibirPaquete(userId: Int, tracking: String, descripcion: String, estado: String, fecha: String) = synchronized(this) {
        users.first { it.id == userId }.paquetes += mapOf("tracking" to tracking, "descripcion" to descripcion, "estado" to estado, "fecha_recibido" to fecha)
    }

    private fun answer(path: String, body: JsonObject, queryUserId: String?): Map<String, Any?> {
        fun field(name: String) = body.get(name)?.takeUnless { it.isJsonNull }?.asString?.trim().orEmpty()
        fun error(message: String) = mapOf("status" to "error", "message" to message)
        val success = mapOf("status" to "success")
        when (path) {
            "api_registro.php" -> {
                if (field("nombre").isEmpty() || field("email").isEmpty() || field("password").isEmpty()) return error("Completa todos los campos")
                if (users.any { it.email == field("email") }) return error("El correo ya está registrado")
                val user = User(users.size + 1, field("nombre"), field("email"), field("password"))
                users += user
                return mapOf("status" to "success", "id" to user.id, "nombre" to user.nombre)
            }
            "api_login.php" -> {
                val user = users.find { it.email == field("email") && it.password == field("password") }
                    ?: return error("Correo o contraseña incorrectos")
                return mapOf("status" to "success", "id" to user.id, "nombre" to user.nombre)
            }
            "api_recuperar.php" -> return if (users.any { it.email == field("email") }) success else error("Correo no registrado")
        }
        val userId = (queryUserId ?: field("user_id")).toIntOrNull()
        val user = users.find { it.id == userId } ?: return error("Usuario no encontrado")
        return when (path) {
            "api_paquetes.php" -> mapOf("status" to "success", "avatar" to user.avatar, "paquetes" to user.paquetes, "cotizaciones" to user.cotizaciones)
            "api_casillero.php" -> mapOf("status" to "success", "nombreCompleto" to user.nombre)
            "api_cotizar.php" -> success.also { body.addProperty("estado", "pendiente"); user.cotizaciones += body }
            "api_auto.php" -> success.also { user.autos += body }
            "api_perfil.php" -> success.also { user.nombre = field("nombre") }
            else -> error("No existe: $path")
        }
    }
}
