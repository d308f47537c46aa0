/*
 * Answers HTTP requests on a local MockWebServer from in-memory state, so start must run first to
 * attach this dispatcher. Login stores a six-digit code in outbox for the email, and verify trades
 * a matching code for a random token, removing the code so it works once. Every route other than
 * login, verify and GET /files/ needs a Bearer header naming an issued token or gets 401. Submit
 * keeps a user_checklist only when its company_checklist matches a listed checklist. Upload stores
 * the part named file under a random .jpg name that GET /files/ serves back.
 */
package co.miririo.android.zuperforms.stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.InputStreamReader
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * Stand-in for the forms API server, which can't be had here. It serves the five calls of
 * ApiService on a MockWebServer on this machine and keeps everything in memory: the OTPs it would
 * mail (outbox), the tokens it issued, the checklists of stubs/data/checklists.json, the
 * submissions and the uploaded files.
 */
class FormsApiStub(
    /** The company's checklists; a caller may swap them, e.g. for an empty company. */
    @Volatile var checklists: JsonArray = loadChecklists()
) : Dispatcher() {

    private val server = MockWebServer()
    private val gson = Gson()
    private val random = SecureRandom()
    private val tokens = ConcurrentHashMap<String, String>()

    /** The last OTP issued to each email, where the real server would send a mail. */
    val outbox = ConcurrentHashMap<String, String>()

    /** Every accepted "user_checklist", in the order received. */
    val submissions = CopyOnWriteArrayList<JsonObject>()

    /** Uploaded files by name; GET /files/<name> serves them back. */
    val files = ConcurrentHashMap<String, ByteArray>()

    /** Starts on a free local port and returns the base URL to point the library at. */
    fun start(): String {
        server.dispatcher = this
        server.start()
        return server.url("/").toString()
    }

    fun stop() = server.shutdown()

    /** Forgets every issued token, as when sessions expire: later calls with them get 401. */
    fun expireSessions() = tokens.clear()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val route = "${request.method} ${url.encodedPath}"
        if (route == "POST /api/login") return login(body(request))
        if (route == "POST /api/verify/otp") return verify(body(request))
        if (route.startsWith("GET /files/")) {
            val file = files[url.encodedPath.removePrefix("/files/")] ?: return error(404, "No such file")
            return MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(file))
        }
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
        if (token == null || !tokens.containsKey(token)) return error(401, "Not authenticated")
        return when (route) {
            "GET /api/company/checklist" -> listChecklists(url.queryParameter("filter.checklist_uid"))
            "POST /api/user/checklist" -> submit(body(request))
            "POST /api/upload" -> upload(request)
            else -> error(404, "No such call: $route")
        }
    }

    private fun login(body: JsonObject): MockResponse {
        val email = body.string("email")
        if (email.isNullOrBlank()) return error(400, "Email is required")
        outbox[email] = "%06d".format(random.nextInt(1_000_000))
        return success(null, "OTP has been sent")
    }

    private fun verify(body: JsonObject): MockResponse {
        val email = body.string("email")
        if (email == null || body.string("otp") == null || outbox[email] != body.string("otp")) {
            return error(400, "The OTP is wrong or has expired")
        }
        outbox.remove(email)
        val token = UUID.randomUUID().toString()
        tokens[token] = email
        val account = JsonObject().apply {
            addProperty("first_name", email.substringBefore('@').replaceFirstChar { it.uppercase() })
            addProperty("email", email)
            addProperty("role", "member")
            addProperty("company_account_uid", UUID.nameUUIDFromBytes(email.toByteArray()).toString())
        }
        return json(200, JsonObject().apply {
            addProperty("type", "success")
            addProperty("auth_token", token)
            add("company_account", account)
        })
    }

    private fun listChecklists(uid: String?): MockResponse {
        val found = JsonArray()
        checklists.filter { uid == null || it.asJsonObject.string("company_checklist_uid") == uid }
            .forEach { found.add(it) }
        return success(found)
    }

    private fun submit(body: JsonObject): MockResponse {
        val userChecklist = body.getAsJsonObject("user_checklist") ?: return error(400, "user_checklist is required")
        val uid = userChecklist.string("company_checklist")
        if (checklists.none { it.asJsonObject.string("company_checklist_uid") == uid }) {
            return error(400, "No checklist $uid")
        }
        submissions.add(userChecklist)
        return success(JsonObject().apply { addProperty("user_checklist_uid", UUID.randomUUID().toString()) })
    }

    private fun upload(request: RecordedRequest): MockResponse {
        val boundary = request.getHeader("Content-Type")?.toMediaType()?.parameter("boundary")
            ?: return error(400, "A multipart body is required")
        MultipartReader(request.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                if (part.headers["Content-Disposition"]?.contains("name=\"file\"") == true) {
                    val name = "${UUID.randomUUID()}.jpg"
                    files[name] = part.body.readByteArray()
                    return success(JsonObject().apply {
                        addProperty("attachment_path", server.url("/files/$name").toString())
                    })
                }
            }
        }
        return error(400, "The part \"file\" is required")
    }

    private fun body(request: RecordedRequest): JsonObject =
        gson.fromJson(request.body.readUtf8(), JsonObject::class.java) ?: JsonObject()

    private fun JsonObject.string(key: String): String? =
        get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun success(data: JsonElement?, message: String? = null) = json(200, JsonObject().apply {
        addProperty("type", "success")
        add("data", data)
        addProperty("message", message)
    })

    private fun error(code: Int, message: String) = json(code, JsonObject().apply {
        addProperty("type", "error")
        addProperty("message", message)
    })

    private fun json(code: Int, body: JsonObject) = MockResponse()
        .setResponseCode(code)
        .setHeader("Content-Type", "application/json")
        .setBody(gson.toJson(body))

    companion object {
        fun loadChecklists(): JsonArray =
            FormsApiStub::class.java.getResourceAsStream("/checklists.json")!!.use {
                Gson().fromJson(InputStreamReader(it), JsonArray::class.java)
            }
    }
}
