/*
 * Sends real OkGo requests to the StandIn server and checks how BusCallback hands back the answer.
 * Each test resets StandIn and LoginHelper, fires one request tagged with the test, and waits with
 * StandIn.awaitMain until the callback has stored its result. Only then does it assert, so the
 * checks see what the callback saw on the main looper.
 */
package app.net

import android.os.Looper
import app.prefs.Prefs
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.core.userInfo.LoginHelper
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import testutil.StandIn
import testutil.StandInRunner

/** The app's own client set-up (HttpClientFactory.configure) and callbacks (BusCallback) against the stand-in. */
@RunWith(StandInRunner::class)
class HttpClientTest {
    @Before
    fun setUp() {
        StandIn.fresh()
        // Clearing LoginHelper keeps the login state of an earlier test out of these requests.
        LoginHelper.clear()
    }

    @Test
    fun aLoginReachesTheStandInAndItsBaseRespArrivesInABusCallbackOnTheMainThread() {
        var data: Map<String, Any?>? = null
        var onMain = false
        OkGo.post<BaseResp<Map<String, Any?>>>(HttpConstants.BASE_URL + "user/mobileLogin").tag(this)
            .upJson("""{"username":"admin","pwd":"admin123"}""")
            .execute(object : BusCallback<BaseResp<Map<String, Any?>>>() {
                override fun onBusinessSuccess(response: Response<BaseResp<Map<String, Any?>>>, isCache: Boolean?) {
                    // Recorded inside the callback, because only there is the running thread the
                    // one that delivered the answer.
                    onMain = Looper.myLooper() == Looper.getMainLooper()
                    data = response.body().data
                }
            })
        StandIn.awaitMain { data != null }
        assertTrue(onMain)
        assertEquals("admin", data!!["username"])
    }

    @Test
    fun a405AnswerLogsTheUserOut() {
        // A stored userInfo with a token makes LoginHelper report a login before the request. The
        // later assertFalse therefore shows that the 405 answer is what logged the user out.
        Prefs.putString("userInfo", """{"userId":1,"token":"expired"}""")
        assertTrue(LoginHelper.isLogin)
        var error: Throwable? = null
        OkGo.post<BaseResp<Any?>>(HttpConstants.BASE_URL + "user/getUserRoleModule").tag(this).upJson("{}")
            .execute(object : BusCallback<BaseResp<Any?>>() {
                override fun onError(response: Response<BaseResp<Any?>>) {
                    // super.onError keeps BusCallback's own error handling in the path; the
                    // override only adds recording the exception for the assertions.
                    super.onError(response)
                    error = response.exception
                }
            })
        StandIn.awaitMain { error != null }
        assertFalse(LoginHelper.isLogin)
        assertEquals(405, (error as ApiException).code)
    }
}
