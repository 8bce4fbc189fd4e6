package testutil

import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.StubServer

/** The OkGo stand-in against the server stand-in, as the app's hosts name it (hosts file and certificate). */
@RunWith(StandInRunner::class)
class StubServerTest {
    private val base = "https://prod.example/resource-alios/"

    /** Reads the answer as JSON and records where each callback ran. */
    private class Recorder : AbsCallback<JsonObject>() {
        var success: Response<JsonObject>? = null
        var cached: Response<JsonObject>? = null
        var error: Response<JsonObject>? = null
        var finished = false
        var onMain = true

        override fun convertResponse(response: okhttp3.Response): JsonObject =
            Gson().fromJson(response.body()!!.string(), JsonObject::class.java)

        override fun onSuccess(response: Response<JsonObject>) { success = response; note() }
        override fun onCacheSuccess(response: Response<JsonObject>) { cached = response; note() }
        override fun onError(response: Response<JsonObject>) { error = response; note() }
        override fun onFinish() { finished = true; note() }
        private fun note() { onMain = onMain && Looper.myLooper() == Looper.getMainLooper() }
    }

    @Before
    fun setUp() {
        StandIn.fresh()
    }

    private fun post(path: String, json: String, token: String? = null, tag: Any = this): Recorder {
        val rec = Recorder()
        val request = OkGo.post<JsonObject>(base + path).tag(tag).upJson(json)
        if (token != null) request.headers(com.lzy.okgo.model.HttpHeaders().apply { put("token", token) })
        request.execute(rec)
        return rec
    }

    private fun login(user: String, pwd: String): JsonObject {
        val rec = post("user/mobileLogin", """{"username":"$user","pwd":"$pwd"}""")
        StandIn.awaitMain { rec.finished }
        return rec.success!!.body()
    }

    @Test
    fun loginAnswersOnTheMainThreadAndItsTokenOpensTheUsersPermissions() {
        val answer = login("admin", "admin123")
        assertEquals(200, answer["code"].asInt)
        val token = answer["data"].asJsonObject["token"].asString

        val rec = post("user/getUserRoleModule", "{}", token)
        StandIn.awaitMain { rec.finished }
        assertTrue(rec.onMain)
        val permits = rec.success!!.body()["data"].asJsonObject["permitList"].asJsonArray.map { it.asString }
        assertTrue(permits.contains("APP:ERPSystem:salesContract:select"))
        assertTrue(permits.contains("APP:logisticsSystem:*:*"))
    }

    @Test
    fun aWrongPasswordIsABusinessErrorAndAMissingTokenIs405() {
        assertEquals(500, login("admin", "nope")["code"].asInt)

        val rec = post("user/getUserRoleModule", "{}", "not-a-token")
        StandIn.awaitMain { rec.finished }
        assertEquals(405, rec.success!!.body()["code"].asInt)
    }

    @Test
    fun emailLoginTakesTheCodeTheStandInIssued() {
        val gen = post("verification/generate", """{"email":"staff@prod.example","type":1}""")
        StandIn.awaitMain { gen.finished }
        val code = StubServer.store().codes["staff@prod.example"]!!
        val rec = post("user/emailLogin", """{"email":"staff@prod.example","code":"$code"}""")
        StandIn.awaitMain { rec.finished }
        assertEquals("staff", rec.success!!.body()["data"].asJsonObject["username"].asString)
    }

    @Test
    fun aProfileEditIsKeptAndShowsAtTheNextLogin() {
        val token = login("staff", "staff123")["data"].asJsonObject["token"].asString
        val rec = post("user/updateUserInfo", """{"name":"新名字","userTel":"13900000000"}""", token)
        StandIn.awaitMain { rec.finished }
        assertEquals(200, rec.success!!.body()["code"].asInt)

        val again = login("13900000000", "staff123")["data"].asJsonObject
        assertEquals("新名字", again["name"].asString)
    }

    @Test
    fun aCancelledTagDeliversNothing() {
        val tag = Any()
        val rec = post("user/mobileLogin", """{"username":"admin","pwd":"admin123"}""", tag = tag)
        OkGo.getInstance().cancelTag(tag)
        val until = System.currentTimeMillis() + 1_500
        StandIn.awaitMain { System.currentTimeMillis() > until }
        assertNull(rec.success)
        assertNull(rec.error)
        assertFalse(rec.finished)
    }

    @Test
    fun aFailedRequestWithRequestFailedReadCacheGetsTheCachedBody() {
        val first = Recorder()
        OkGo.post<JsonObject>(base + "user/mobileLogin").upJson("""{"username":"admin","pwd":"admin123"}""")
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE).cacheKey("login-cache").execute(first)
        StandIn.awaitMain { first.finished }

        // Nothing listens on port 1, so this one fails and the cache answers.
        val second = Recorder()
        OkGo.post<JsonObject>("https://prod.example:1/resource-alios/user/mobileLogin").upJson("{}")
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE).cacheKey("login-cache").execute(second)
        StandIn.awaitMain { second.finished }
        assertNull(second.error)
        assertTrue(second.cached!!.isFromCache)
        assertEquals("admin", second.cached!!.body()["data"].asJsonObject["username"].asString)
    }

    @Test
    fun anUnknownPathIsA404AnswerNamingIt() {
        val rec = post("no/such/path", "{}")
        StandIn.awaitMain { rec.finished }
        assertTrue(rec.success!!.body()["msg"].asString.contains("/resource-alios/no/such/path"))
    }
}
