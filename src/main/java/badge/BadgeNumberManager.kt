/*
 * One shared instance keeps a map from message type to unread count. refreshBadge replaces the
 * whole map with the contents of one server reply, then puts the sum on the launcher icon. Every
 * read and write of the map happens under the map's own lock. Before the first successful reply,
 * every getter returns 0.
 */
package badge

import app.common2.BaseApp
import com.lk.produce.bean.UnReadMsgDTO
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.Constonts
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.core.userInfo.LoginHelper
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import org.json.JSONObject

/**
 * The user's unread counts by message type, fetched from the server, and their sum on the
 * launcher icon. Types 1-4 are work reports, 5 and 6 orders, 7 objectives.
 */
class BadgeNumberManager private constructor() {

    private val counts = HashMap<Int, Int>()

    /**
     * A type that was missing from the last reply counts as 0.
     */
    private fun count(type: Int): Int = synchronized(counts) { counts[type] ?: 0 }

    /**
     * Each of the four reads takes the lock on its own.
     */
    fun getType1To4Count(): Int = count(1) + count(2) + count(3) + count(4)

    fun getType5Count(): Int = count(5)

    fun getType6Count(): Int = count(6)

    fun getType7Count(): Int = count(7)

    fun getTotalCount(): Int = synchronized(counts) { counts.values.sum() }

    /** Reloads the counts when logged in and puts their sum on the launcher icon. */
    fun refreshBadge() {
        if (!LoginHelper.isLogin) return
        OkGo.post<BaseResp<List<UnReadMsgDTO>>>(HttpConstants.BASE_URL + Constonts.selectUnReadObjCount)
            .tag(this)
            .upJson(JSONObject())
            .execute(object : BusCallback<BaseResp<List<UnReadMsgDTO>>>() {
                override fun onBusinessSuccess(response: Response<BaseResp<List<UnReadMsgDTO>>>, isFromCache: Boolean) {
                    super.onBusinessSuccess(response, isFromCache)
                    // A reply without data leaves both the old counts and the badge as they were.
                    val list = response.body()?.data ?: return
                    synchronized(counts) {
                        // The map is cleared first, so types that are absent from this reply drop
                        // to 0.
                        counts.clear()
                        for (dto in list) {
                            // Entries without a type are skipped. Repeated types add up, so two
                            // type-5 entries of 2 and 3 give 5. A null count adds 0.
                            val type = dto.type ?: continue
                            counts[type] = (counts[type] ?: 0) + (dto.count ?: 0)
                        }
                    }
                    // The badge shows the sum over every type in the map, including any type
                    // outside 1 to 7. Nothing is set when BaseApp.instance is null.
                    BaseApp.instance?.let { BadgeUpdater.updateBadge(it, getTotalCount()) }
                }
            })
    }

    companion object {
        private val INSTANCE = BadgeNumberManager()

        @JvmStatic
        fun getInstance(): BadgeNumberManager = INSTANCE
    }
}
