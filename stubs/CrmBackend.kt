/*
 * Stand-in for the CRM backend the app talks to, which cannot be had here. A small working server
 * on okhttp's MockWebServer: one seeded user (admin / admin123, phone 13800138000) whose password
 * is checked, SMS codes made per request and written to this server's output, tokens, getInfo for
 * the token's user, contacts kept and listed, pipelines read from stubs/pipelines.json, call
 * records kept on upload and listed by the time range asked, and the WebSocket at /websocket.
 * A wrong password, a bad code and a missing token are refused. Run: see README; each line typed
 * on its input is pushed to the connected app ("call <phone>" as a CALL order, else a notice).
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

class CrmBackend(private val pipelinesFile: File = File("stubs/pipelines.json")) {
    private val gson = Gson()
    private val server = MockWebServer()
    private val password = mapOf("admin" to "admin123")
    private val phones = mapOf("13800138000" to "admin")
    private val tokens = ConcurrentHashMap<String, String>()
    val smsCodes = ConcurrentHashMap<String, String>()
    val contacts = CopyOnWriteArrayList<Map<String, String>>()
    val callRecords = CopyOnWriteArrayList<Map<String, Any?>>()
    private val sockets = CopyOnWriteArrayList<WebSocket>()

    val url: String get() = server.url("/").toString()

    fun start(port: Int = 0) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.start(port)
    }

    fun shutdown() = server.shutdown()

    fun push(message: String) = sockets.forEach { it.send(message) }

    private fun json(body: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))
    private fun result(code: Int, msg: String, data: Any? = null) = json(mapOf("code" to code, "msg" to msg, "data" to data))
    private fun issueToken(user: String) = UUID.randomUUID().toString().also { tokens[it] = user }

    private fun handle(request: RecordedRequest): MockResponse {
        val path = request.path?.substringBefore('?') ?: ""
        val body = request.body.readUtf8().let { if (it.isBlank()) JsonObject() else gson.fromJson(it, JsonObject::class.java) }
        fun field(name: String) = body.get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""
        when (path) {
            "/login" -> {
                val user = field("username")
                return if (password[user] != null && password[user] == field("password")) json(mapOf("code" to 200, "msg" to "登录成功", "token" to issueToken(user)))
                else json(mapOf("code" to 500, "msg" to "用户不存在/密码错误"))
            }
            "/sms/code" -> {
                val phone = field("phone")
                if (phones[phone] == null) return result(500, "手机号未注册")
                val code = Random.nextInt(100000, 1000000).toString()
                smsCodes[phone] = code
                println("SMS code for $phone: $code")
                return result(200, "验证码已发送")
            }
            "/sms/login" -> {
                val phone = field("phone")
                val user = phones[phone]
                return if (user != null && smsCodes[phone] == field("code")) {
                    smsCodes.remove(phone)
                    json(mapOf("code" to 200, "msg" to "登录成功", "token" to issueToken(user)))
                } else json(mapOf("code" to 500, "msg" to "验证码错误"))
            }
        }
        val user = tokens[request.getHeader("Authorization")?.removePrefix("Bearer ") ?: ""]
            ?: return if (path == "/websocket") MockResponse().setResponseCode(401) else result(401, "认证失败，无法访问系统资源")
        return when {
            path == "/websocket" -> MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) { sockets.add(webSocket) }
                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    sockets.remove(webSocket)
                    webSocket.close(1000, null)
                }
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { sockets.remove(webSocket) }
            })
            path == "/getInfo" -> json(mapOf(
                "code" to 200, "msg" to "操作成功", "permissions" to listOf("*:*:*"), "roles" to listOf("admin"),
                "isDefaultModifyPwd" to false, "isPasswordExpired" to false,
                "user" to mapOf(
                    "userId" to 1, "userName" to user, "nickName" to "管理员", "email" to "admin@example.com",
                    "phonenumber" to phones.entries.first { it.value == user }.key, "sex" to "0", "status" to "0",
                    "createTime" to "2026-01-01 09:00:00", "loginIp" to "127.0.0.1", "loginDate" to "2026-12-25 09:00:00",
                    "dept" to mapOf("deptId" to 100, "parentId" to 0, "ancestors" to "0", "deptName" to "销售部",
                        "orderNum" to 1, "status" to "0", "children" to emptyList<Any>()),
                    "roles" to listOf(mapOf("roleId" to 1, "roleName" to "超级管理员", "roleKey" to "admin"))
                )))
            path == "/contacts" && request.method == "POST" -> {
                if (field("name").isBlank() || field("phone").isBlank()) return result(500, "姓名和电话不能为空")
                contacts.add(mapOf("name" to field("name"), "phone" to field("phone")))
                result(200, "新增成功")
            }
            path == "/contacts" -> result(200, "查询成功", contacts)
            path == "/pipelines" -> result(200, "查询成功", gson.fromJson(pipelinesFile.readText(), List::class.java))
            path == "/callLog" -> {
                callRecords.add(mapOf(
                    "id" to callRecords.size + 1, "userId" to 1, "phone" to field("phone"),
                    "duration" to (body.get("duration")?.asInt ?: 0), "status" to (body.get("status")?.asBoolean ?: false),
                    "fileUrl" to field("fileUrl").ifBlank { null }, "createTime" to field("createTime")
                ))
                result(200, "上传成功")
            }
            path == "/callLog/list" -> {
                val start = field("startTime")
                val end = field("endTime")
                result(200, "查询成功", callRecords.filter {
                    val time = it["createTime"] as String
                    (start.isEmpty() || time >= start) && (end.isEmpty() || time <= end)
                })
            }
            else -> MockResponse().setResponseCode(404)
        }
    }
}

fun main(args: Array<String>) {
    val backend = CrmBackend()
    backend.start(args.firstOrNull()?.toInt() ?: 8080)
    println("CRM backend stand-in at ${backend.url}")
    generateSequence(::readLine).forEach { line ->
        val words = line.trim().split(Regex("\\s+"), limit = 2)
        if (words[0] == "call" && words.size == 2) backend.push(Gson().toJson(mapOf("type" to "call", "phone" to words[1])))
        else if (line.isNotBlank()) backend.push(Gson().toJson(mapOf("type" to "system", "content" to line)))
    }
    Thread.currentThread().join() // input closed: keep serving until stopped
}
