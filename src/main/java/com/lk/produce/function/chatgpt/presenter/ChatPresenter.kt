/*
 * Drives a chat screen: most methods post one OkGo request and wrap the reply in an ApiResponse
 * whose code string names the request and its outcome. Methods with an optional ValueCallback2
 * send that result to the callback instead of the view, which lets the Flow members wrap them as
 * Observables through RxUtils. sendMessage streams: it shows a placeholder answer at once, leaves
 * the body unparsed, then reads it chunk by chunk and resends the same growing entry. The
 * answering and interrupted flags, shared with isAnswering and closeAnswer, refuse new sends while
 * an answer runs and let a stop request end the reading loop.
 */
package com.lk.produce.function.chatgpt.presenter

import android.util.Log
import app.common2.AppFacade
import app.common2.BaseApp
import app.common2.JsonUtils
import app.common2.RxUtils
import app.common2.StockLog
import app.common2.ThreadUtils
import app.common2.ValueCallback2
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.CommonCallback
import com.lk.produce.core.http.CommonParam
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.chatgpt.entity.ChatHistoryEntity
import com.lk.produce.function.chatgpt.entity.ChatHistoryParam
import com.lk.produce.function.chatgpt.entity.ChatModelEntity
import com.lk.produce.function.chatgpt.entity.ChatSendParam
import com.lk.produce.function.chatgpt.entity.ChatSessionDTO
import com.lk.produce.function.chatgpt.entity.FileInfoDTO
import com.lk.produce.function.chatgpt.entity.UpdateSessionParam
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.cookie.CookieJarImpl
import com.lzy.okgo.cookie.store.MemoryCookieStore
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import io.reactivex.Observable
import okhttp3.OkHttpClient
import org.json.JSONObject
import com.lzy.okgo.OkGo
import java.io.InputStreamReader
import java.net.URLEncoder
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * All requests carry this.tag. Every result goes either to the optional callback or to view, which
 * may be null once no view is attached, so each view call is null-checked.
 */
class ChatPresenter : BasePresenter() {
    private val logTag = "ChatPresenter"
    /**
     * True from the moment sendMessage accepts a question until the stream ends, fails, or is
     * dropped because no view is attached; sendMessage refuses new input while it is set.
     */
    private val answering = AtomicBoolean(false)
    /**
     * Set by closeAnswer and polled by the reading loop before each read; the error path, the
     * no-view path and the end of reading all clear it again.
     */
    private val interrupted = AtomicBoolean(false)
    /**
     * Reads the same flag that sendMessage uses as its guard.
     */
    fun isAnswering(): Boolean = answering.get()
    /**
     * Loads the selectable models from the dictionary endpoint. The id picks which dictionary type
     * is fetched, and requestFilterList uses the same endpoint with another id.
     */
    fun requestModels(callback: ValueCallback2<ApiResponse<*>>? = null) {
        val param = JSONObject()
        param.put("id", 41)
        OkGo.post<BaseResp<CommonPagination<ChatModelEntity>>>(HttpConstants.BASE_URL + "sysDic/selectSysDicByDicTypeId")
            .tag(this.tag)
            .upJson(param)
            .execute(object : BusCallback<BaseResp<CommonPagination<ChatModelEntity>>>() {
                // On failure only the code chat_model_list_fail is delivered, with no data, so
                // receivers must tell the cases apart by the code string.
                override fun onError(response: Response<BaseResp<CommonPagination<ChatModelEntity>>>?) {
                    super.onError(response)
                    val apiResponse = ApiResponse("chat_model_list_fail")
                    // Routing rule shared by the callback-capable methods: a given callback
                    // receives the result and the view is not told; without one the view gets
                    // onError or onSuccess.
                    if (callback == null) {
                        this@ChatPresenter.view?.onError(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<ChatModelEntity>>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("chat_model_list_success")
                    // A missing body or data yields count 0 and an empty list instead of null, so
                    // the receiver can iterate without checking.
                    apiResponse.count = response.body()?.data?.total ?: 0
                    apiResponse.data = response.body()?.data?.list ?: ArrayList<Any?>()
                    if (callback == null) {
                        this@ChatPresenter.view?.onSuccess(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }
            })
    }

    /**
     * A getter, so every access builds a new Observable around requestModels with a callback
     * supplied by RxUtils; these wrappers depend on the callback branch of the method.
     */
    val requestModelsFlow: Observable<ApiResponse<*>>
        get() = RxUtils.toObservable { callback -> requestModels(callback) }
    /**
     * Same wrapping for requestFilterList, again rebuilt on each access.
     */
    val requestFilterListFlow: Observable<ApiResponse<*>>
        get() = RxUtils.toObservable { callback -> requestFilterList(callback) }

    /**
     * JvmOverloads gives Java callers a no-argument version, which reports to the view.
     */
    @JvmOverloads
    fun requestFilterList(callback: ValueCallback2<ApiResponse<*>>? = null) {
        val param = JSONObject()
        // Same endpoint and reply shape as requestModels; only this id and the result codes
        // differ.
        param.put("id", 43)
        OkGo.post<BaseResp<CommonPagination<ChatModelEntity>>>(HttpConstants.BASE_URL + "sysDic/selectSysDicByDicTypeId")
            .tag(this.tag)
            .upJson(param)
            .execute(object :
                BusCallback<BaseResp<CommonPagination<ChatModelEntity>>>() {
                override fun onError(response: Response<BaseResp<CommonPagination<ChatModelEntity>>>?) {
                    super.onError(response)
                    val apiResponse =
                        ApiResponse("chat_filter_list_fail")
                    if (callback == null) {
                        this@ChatPresenter.view?.onError(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<ChatModelEntity>>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse =
                        ApiResponse("chat_filter_list_success")
                    apiResponse.count = response.body()?.data?.total ?: 0
                    apiResponse.data = response.body()?.data?.list ?: ArrayList<Any?>()
                    if (callback == null) {
                        this@ChatPresenter.view?.onSuccess(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }
            })
    }

    val requestSelectedModelFlow: Observable<ApiResponse<*>>
        get() = RxUtils.toObservable { callback -> requestSelectedModel(callback) }

    @JvmOverloads
    fun requestSelectedModel(callback: ValueCallback2<ApiResponse<*>>? = null) {
        // Asks for the user's currently chosen model with no request body. data is the single
        // ChatModelEntity and may be null if the reply lacks it.
        OkGo.post<BaseResp<ChatModelEntity>>(HttpConstants.BASE_URL + "aiUserSession/selectAiUserModelType")
            .tag(this.tag)
            .execute(object : BusCallback<BaseResp<ChatModelEntity>>() {
                override fun onError(response: Response<BaseResp<ChatModelEntity>>?) {
                    super.onError(response)
                    val apiResponse = ApiResponse("selected-model-fail")
                    if (callback == null) {
                        this@ChatPresenter.view?.onError(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<ChatModelEntity>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("selected-model-success")
                    apiResponse.data = response.body()?.data
                    if (callback == null) {
                        this@ChatPresenter.view?.onSuccess(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }
            })
    }

    @JvmOverloads
    fun requestFileInfo(filterText: String?, callback: ValueCallback2<ApiResponse<*>>? = null) {
        // filterText is URL-encoded as UTF-8 before it goes into the query, so spaces and
        // non-ASCII text survive. A null filterText makes the let yield null, and the template
        // then writes the word null into the query.
        OkGo.get<List<FileInfoDTO>?>("https://service.example/ekb/get_file_title?filter_text=${filterText?.let { URLEncoder.encode(it, "UTF-8") }}")
            .tag(this.tag)
            .execute(object : CommonCallback<List<FileInfoDTO>?>() {
                // The reply is typed as a bare list with no BaseResp wrapper and arrives through
                // CommonCallback.onSuccess; a null body becomes an empty list.
                override fun onSuccess(response: Response<List<FileInfoDTO>?>?) {
                    super.onSuccess(response)
                    val apiResponse = ApiResponse("chat_file_info_success")
                    val temp = response?.body()
                    val data = temp as List<*>? ?: ArrayList<Any>()
                    apiResponse.data = data
                    if (callback == null) {
                        this@ChatPresenter.view?.onSuccess(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }

                override fun onError(response: Response<List<FileInfoDTO>?>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("chat_file_info_fail")
                    // Same routing as elsewhere, with the test written the other way round.
                    if (callback != null) {
                        callback.invoke(apiResponse)
                    } else {
                        this@ChatPresenter.view?.onError(apiResponse)
                    }
                }


                // Hides the view's loading indicator after success or failure, even when the
                // result went to a callback.
                override fun onFinish() {
                    super.onFinish()
                    this@ChatPresenter.view?.hideLoading()
                }

            })
    }

    /**
     * Passes the two-parameter requestFileInfo and its argument to RxUtils.toObservableWithArg, so
     * each call yields a new Observable.
     */
    fun requestFileInfoFlow(filterText: String?): Observable<ApiResponse<*>> {
        return RxUtils.toObservableWithArg(this::requestFileInfo, filterText)
    }

    /**
     * Always reports to the view and has no callback form; the request body is the serialized
     * ChatHistoryParam.
     */
    @JvmOverloads
    fun requestHistoryList(
        param: ChatHistoryParam,
        clearAll: Boolean = false
    ) {
        OkGo.post<ChatHistoryEntity>("https://service.example/ekb/get_chat_history")
            .tag(this.tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<ChatHistoryEntity>() {
                override fun onError(response: Response<ChatHistoryEntity>) {
                    super.onError(response)
                    val apiResponse = ApiResponse("chat_history_fail")
                    this@ChatPresenter.view?.onError(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    this@ChatPresenter.view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<ChatHistoryEntity>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("chat_history_success")
                    // A reply without messages gives an empty list.
                    apiResponse.data = response.body()?.messages ?: ArrayList<Any?>()
                    // count is reused as a flag: 1 when clearAll was passed and 0 otherwise, so
                    // the view learns the caller's clearAll choice.
                    apiResponse.count = if (clearAll) 1 else 0
                    this@ChatPresenter.view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * Shows loading before the request and hides it in onFinish whatever the outcome. On success
     * the chosen name travels back in extra, because the reply's Boolean is not read.
     */
    fun switchModel(modelName: String) {
        view?.showLoading()
        val param = JSONObject()
        param.put("modelName", modelName)
        OkGo.post<BaseResp<Boolean?>>(HttpConstants.BASE_URL + "aiUserSession/addAiUserModelType")
            .tag(this.tag)
            .upJson(param)
            .execute(object : BusCallback<BaseResp<Boolean?>>() {
                override fun onError(response: Response<BaseResp<Boolean?>>?) {
                    super.onError(response)
                    val apiResponse = ApiResponse("switch-model-fail")
                    this@ChatPresenter.view?.onError(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    this@ChatPresenter.view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean?>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("switch-model-success")
                    apiResponse.extra = modelName
                    this@ChatPresenter.view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * Fetches the user's sessions with no request body.
     */
    @JvmOverloads
    fun requestSessionByUserId(callback: ValueCallback2<ApiResponse<*>>? = null) {
        OkGo.post<BaseResp<List<ChatSessionDTO?>?>>(HttpConstants.BASE_URL + "aiUserSession/selectSessionByUserId")
            .tag(this.tag)
            .execute(object :
                BusCallback<BaseResp<List<ChatSessionDTO?>?>>() {
                override fun onError(response: Response<BaseResp<List<ChatSessionDTO?>?>>?) {
                    super.onError(response)
                    val apiResponse = ApiResponse("chat_session_list_fail")
                    if (callback == null) {
                        this@ChatPresenter.view?.onError(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<List<ChatSessionDTO?>?>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("chat_session_list_success")
                    // A missing list becomes an empty list, so success always carries a list.
                    apiResponse.data = response.body()?.data ?: ArrayList<Any?>()
                    if (callback == null) {
                        this@ChatPresenter.view?.onSuccess(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }
            })
    }

    /**
     * A function rather than a property like requestModelsFlow, but it likewise builds a new
     * Observable on each call.
     */
    fun requestSessionByUserIdFlow(): Observable<ApiResponse<*>> {
        return RxUtils.toObservable { callback -> requestSessionByUserId(callback) }
    }

    /**
     * remark is sent as given. JSONObject.put with a null value removes the key, so a null remark
     * leaves the body empty.
     */
    @JvmOverloads
    fun addSession(remark: String?, callback: ValueCallback2<ApiResponse<*>>? = null) {
        val param = JSONObject()
        param.put("remark", remark)
        OkGo.post<BaseResp<ChatSessionDTO?>>(HttpConstants.BASE_URL + "aiUserSession/addSession")
            .tag(this.tag)
            .upJson(param)
            .execute(object : BusCallback<BaseResp<ChatSessionDTO?>>() {
                override fun onError(response: Response<BaseResp<ChatSessionDTO?>>?) {
                    super.onError(response)
                    val apiResponse = ApiResponse("add-session-fail")
                    if (callback == null) {
                        this@ChatPresenter.view?.onError(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<ChatSessionDTO?>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("add-session-success")
                    // data is the created ChatSessionDTO and may be null.
                    apiResponse.data = response.body()?.data
                    if (callback == null) {
                        this@ChatPresenter.view?.onSuccess(apiResponse)
                    } else {
                        callback.invoke(apiResponse)
                    }
                }
            })
    }

    fun addSessionFlow(remark: String?): Observable<ApiResponse<*>> {
        return RxUtils.toObservableWithArg(this::addSession, remark)
    }

    /**
     * Only a Boolean comes back, so the sessionId is echoed in extra on success to tell the view
     * which session the result concerns.
     */
    fun deleteSession(sessionId: String?) {
        view?.showLoading()
        val param = JSONObject()
        param.put("sessionId", sessionId)
        OkGo.post<BaseResp<Boolean?>>(HttpConstants.BASE_URL + "aiUserSession/deleteSession")
            .tag(this.tag)
            .upJson(param)
            .execute(object : BusCallback<BaseResp<Boolean?>>() {
                override fun onError(response: Response<BaseResp<Boolean?>>?) {
                    super.onError(response)
                    val apiResponse = ApiResponse("delete-session-fail")
                    this@ChatPresenter.view?.onError(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    this@ChatPresenter.view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean?>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("delete-session-success")
                    apiResponse.extra = sessionId
                    this@ChatPresenter.view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * On success the same UpdateSessionParam object that was sent is returned as data, so the view
     * gets the local values rather than anything from the server reply.
     */
    fun changeSession(param: UpdateSessionParam) {
        view?.showLoading()
        OkGo.post<BaseResp<Boolean?>>(HttpConstants.BASE_URL + "aiUserSession/updateSession")
            .tag(this.tag)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean?>>() {
                override fun onError(response: Response<BaseResp<Boolean?>>?) {
                    super.onError(response)
                    val apiResponse = ApiResponse("update-session-fail")
                    this@ChatPresenter.view?.onError(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()
                    this@ChatPresenter.view?.hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean?>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val apiResponse = ApiResponse("update-session-success")
                    apiResponse.data = param
                    this@ChatPresenter.view?.onSuccess(apiResponse)
                }
            })
    }

    /**
     * Only raises the flag. The loop checks it before each read, so a read that is already
     * blocking finishes first, and text already received stays on the entry.
     */
    fun closeAnswer() {
        Log.i(logTag, "closeAnswer: 关闭输入流")
        interrupted.set(true)
    }

    /**
     * A separate client per presenter instance for the stream. A read timeout of 60 s means a
     * pause that long between chunks fails the read; connect and write allow 10 s, and cookies are
     * kept only in this client's memory.
     */
    private val client = OkHttpClient.Builder()
        .readTimeout(60000, TimeUnit.MILLISECONDS)
        .writeTimeout(10000, TimeUnit.MILLISECONDS)
        .connectTimeout(10000, TimeUnit.MILLISECONDS)
        .cookieJar(CookieJarImpl(MemoryCookieStore()))
        .build()

    /**
     * A running answer and empty input are both rejected with a message before any state changes.
     * After that, answering is set and the placeholder is shown before the request leaves.
     */
    fun sendMessage(param: ChatSendParam, icon: String?) {
        if (answering.get()) {
            AppFacade.showMessageRes(null, R.string.message_wait_current_answer)
            return
        }
        // user_input that is null or of length 0 is refused; whitespace-only text passes this
        // check.
        if (param.user_input == null || param.user_input?.length == 0) {
            AppFacade.showCenteredMessage(null, "输入内容不能为空")
            return
        }
        // Set here rather than in a callback, so a second send while the request is in flight is
        // already refused.
        answering.set(true)
        // One entry object lives for the whole answer: it starts with loadingAnswer true and is
        // then changed in place and resent.
        val dto = ChatHistoryEntity.ListDTO(BaseApp.instance.getString(R.string.assistant_name), false)
        dto.icon = icon
        dto.loadingAnswer = true
        // The pattern gives English day and month abbreviations, 24-hour time and a zone name,
        // whatever the device locale is; if formatting fails the timestamp is left unset.
        try {
            val fmt: DateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)
            dto.timestamp = fmt.format(Date())
        } catch (e : Exception){
            e.printStackTrace()
        }
        // localId is the send time in milliseconds, and localQuestion keeps the user's text on the
        // answer entry.
        dto.localId = System.currentTimeMillis()
        dto.localQuestion = param.user_input
        // The same ApiResponse and dto are delivered on every update, so the view sees one object
        // whose text grows rather than a new result per chunk.
        val apiResponse = ApiResponse("chat_answer_result")
        apiResponse.data = dto
        view?.onSuccess(apiResponse)
        // Holds all text read for this send. It is created per call, so an earlier answer never
        // leaks into a new one.
        val stringBuilder = StringBuilder()
        OkGo.post<Any?>("https://service.example/ekb/generate_bot_message_stream")
            .tag(this.tag)
            .client(client)
            .upJson(JsonUtils.toJson(param))
            .execute(object : AbsCallback<Any?>() {

                // Returning null without touching the body leaves the stream unread, so onSuccess
                // can read it piece by piece from the raw response.
                override fun convertResponse(response: okhttp3.Response?): Any? {
                    return null
                }

                // A network or HTTP failure turns the placeholder into the no_answer text and
                // releases both flags, so the next send is allowed.
                override fun onError(response: Response<Any?>?) {
                    super.onError(response)
                    dto.loadingAnswer = false
                    dto.text = BaseApp.instance.getString(R.string.no_answer)
                    view?.onSuccess(apiResponse)
                    answering.set(false)
                    interrupted.set(false)
                    Log.i(logTag, "onError")
                }

                // Adds the common parameters and headers from CommonParam just before the request
                // is sent.
                override fun onStart(request: Request<Any?, out Request<Any?, Request<*, *>>>) {
                    super.onStart(request)
                    request.params(CommonParam.getCommonKeys(request))
                    request.headers(CommonParam.getCommonHeaders(request))
                }

                override fun onFinish() {
                    super.onFinish()
                    Log.i(logTag, "onFinish")
                }

                override fun onSuccess(response: Response<Any?>?) {
                    Log.i(logTag, "onSuccess")
                    dto.loadingAnswer = false
                    // With no view attached there is nothing to show the stream on, so the body is
                    // closed unread and the flags are reset.
                    if (this@ChatPresenter.view == null) {
                        answering.set(false)
                        interrupted.set(false)
                        try {
                            response?.getRawResponse()?.close()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return
                    }
                    // Read the streamed answer and push every partial text to the view
                    ThreadUtils.runInBackgroundIfOffMain {
                        // len keeps the last read result and is logged at the end: -1 at end of
                        // stream or if nothing was read, otherwise the size of the last chunk when
                        // reading stopped early.
                        var reader: InputStreamReader? = null
                        var len = -1
                        try {
                            // The !! throws if there is no raw body; the catch below then leads to
                            // the same ending as an empty answer.
                            reader = InputStreamReader(response?.getRawResponse()?.body()?.byteStream()!!)
                            // Reads at most 1024 chars per call. For a reply split as Hel and lo,
                            // the view gets text Hel and then Hello, each time the whole text so
                            // far.
                            val buffer = CharArray(1024)
                            while (true) {
                                if (interrupted.get()) {
                                    Log.i(logTag, "onSuccess: 中断回答")
                                    break
                                }
                                len = reader.read(buffer)
                                if (len > 0) {
                                    stringBuilder.append(buffer, 0, len)
                                    dto.text = stringBuilder.toString()
                                    StockLog.logInfo(logTag, "回答内容: ${dto.text}")
                                    // The text is built on the reading side, and only the view
                                    // call is posted to the main thread.
                                    ThreadUtils.runOnMainThread {
                                        this@ChatPresenter.view?.onSuccess(apiResponse)
                                    }
                                }
                                // read returns -1 at end of stream, which ends the answer
                                // normally.
                                if (len == -1) {
                                    break
                                }
                                // Stops reading once the view is gone; the finally block still
                                // closes the reader and the response.
                                if (this@ChatPresenter.view == null) {
                                    break
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            // The reader and the raw response are closed in separate try blocks,
                            // so a failure closing one does not skip the other.
                            interrupted.set(false)
                            try {
                                reader?.close()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            try {
                                response?.getRawResponse()?.close()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // When nothing was received, whether from an empty stream, an early stop
                        // or an exception, the entry gets the no_answer text instead of staying
                        // blank.
                        if (stringBuilder.isEmpty()) {
                            dto.text = BaseApp.instance.getString(R.string.no_answer)
                            ThreadUtils.runOnMainThread {
                                this@ChatPresenter.view?.onSuccess(apiResponse)
                            }
                        }
                        // Cleared last, after any final update was posted, so isAnswering stays
                        // true until reading has fully stopped.
                        answering.set(false)
                        interrupted.set(false)
                        Log.i(logTag, "回答结束: $len")
                    }
                }
            })
    }

}
