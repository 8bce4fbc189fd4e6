/*
 * Runs a chat screen where the user picks a model, a search filter and a file, asks questions
 * inside a session, watches answers stream in, and manages past sessions in a side drawer.
 * initViews wires the two lists, the drawer toggle and the click handlers. initData waits for four
 * presenter requests, sends each result through onSuccess or onError, and then requests file info
 * for the chosen filter. Every presenter result reaches onSuccess or onError as an ApiResponse and
 * is dispatched on its tag string, updating the shared fields models, filters, selectedModel,
 * currentSession and fileInfo. Most user actions first pass checkBusy, so nothing changes while an
 * answer is still arriving.
 */
package com.lk.produce.function.chatgpt

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Vibrator
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View

import menu.MenuCallback
import mvp.ApiResponse
import app.picker.ContentPopup
import app.picker.OptionPickerDialog
import app.prefs.Prefs
import app.common2.DensityUtils
import com.github.gzuliyujiang.wheelview.contract.TextProvider

import io.reactivex.Observable

import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.chatgpt.adapter.ChatAdapter
import com.lk.produce.function.chatgpt.adapter.SessionAdapter
import com.lk.produce.function.chatgpt.entity.ChatHistoryEntity
import com.lk.produce.function.chatgpt.entity.ChatHistoryParam
import com.lk.produce.function.chatgpt.entity.ChatModelEntity
import com.lk.produce.function.chatgpt.entity.ChatSendParam
import com.lk.produce.function.chatgpt.entity.ChatSessionDTO
import com.lk.produce.function.chatgpt.entity.FileInfoDTO
import com.lk.produce.function.chatgpt.entity.UpdateSessionParam
import com.lk.produce.function.chatgpt.presenter.ChatPresenter
import com.lk.produce.widget.CommentDialog

import kotlinx.android.synthetic.main.activity_chat.*

import app.common2.ClipboardUtils
import app.common2.JsonUtils
import app.common2.AppUtils
import app.common2.ListUtils
import app.common2.LoadingDialog
import app.common2.SoftKeyboardAdjuster
import app.common2.SoftKeyboardWatcher
import app.common2.ThreadUtils
import app.common2.AppFacade
import app.common2.ViewBindings

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemChildClickListener

class ChatActivity : BaseMvpActivity<ChatPresenter>(), View.OnClickListener {
    val TAG: String = "ChatActivity"
    /**
     * Both values go into ChatHistoryParam when history is requested; switchSession resets
     * currentPage to 0, so each session loads starting from page 0 in pages of 100.
     */
    private var pageSize = 100
    var currentPage = 0

    /**
     * Backs the model picker and is the list that incoming history items are matched against to
     * get their icon.
     */
    private var models: MutableList<ChatModelEntity> = arrayListOf()
    /**
     * Backs the filter picker; its entries are matched through provideText, which is also the text
     * stored in filter_tv and in Prefs.
     */
    private var filters: MutableList<ChatModelEntity> = arrayListOf()

    /**
     * Changed only through updateSelectedModel; its name and descValue are passed along with every
     * sent message.
     */
    var selectedModel: ChatModelEntity? = null
    var modelDialog: OptionPickerDialog? = null
    var filterDialog: OptionPickerDialog? = null
    var fileDialog: OptionPickerDialog? = null

    /**
     * A null value, or a value with a null sessionId, puts the screen in new-chat mode, where
     * sending first creates a session.
     */
    var currentSession: ChatSessionDTO? = null

    /**
     * Defaults to the first entry of the latest file info list and is replaced by the file picker;
     * its id, and its title_list for the name picker, are read when sending.
     */
    var fileInfo: FileInfoDTO? = null

    lateinit var sessionAdapter: SessionAdapter
    lateinit var adapter: ChatAdapter
    var vibrator: Vibrator? = null

    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        // The loading dialog cannot be dismissed by the user; it closes only through hideLoading.
        loadingDialog.setDismissible(false)
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator?

        adapter = ChatAdapter()
        // Streamed answers rewrite the last row again and again through notifyItemChanged, so
        // clearing the animator stops the change animation from replaying on every update.
        refresh_rv.recyclerView.itemAnimator = null
        val spacePixelSize = resources.getDimensionPixelSize(R.dimen.height_off_16dp)
        // Pull-to-refresh loads nothing here: the callback only hides the keyboard and ends the
        // refresh at once.
        refresh_rv.setupAdapter(
            adapter,
            LinearItemDecoration(0, spacePixelSize, 0, spacePixelSize, true)
        ) {
            AppUtils.setKeyboardVisible(false, chat_edt)
            refresh_rv.finishRefresh()
        }
        // A long press on a message's text view copies the text and vibrates for 100 ms. The
        // listener returns false in every branch, so the event is never consumed.
        adapter.setOnItemChildLongClickListener { baseAdapter, view, position ->
            if (view.id == R.id.tt_text) {
                // A position with no item, an item of another type, or a message with null text
                // ends the handler without copying.
                val message = baseAdapter.getItemOrNull(position) as? ChatHistoryEntity.ListDTO ?: return@setOnItemChildLongClickListener false
                val text = message.text ?: return@setOnItemChildLongClickListener false
                ClipboardUtils.copyToClipboard(text, "内容已复制")
                // Vibration is wrapped in a try so that a failure there cannot break the copy that
                // has already happened.
                try {
                    vibrator?.vibrate(100)
                } catch (ignore: Exception) {
                    ignore.printStackTrace()
                }
            }
            false
        }

        sessionAdapter = SessionAdapter()
        val spacePixelSize2 = resources.getDimensionPixelSize(R.dimen.height_off_17dp)
        session_rv.setAdapterWithDecoration(
            sessionAdapter,
            LinearItemDecoration(0, spacePixelSize2, 0, 0, true)
        )
        // Tapping a session opens it through switchSession, unless an answer is in progress.
        sessionAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (checkBusy()) return
                val session = adapter.getItemOrNull(position) as? ChatSessionDTO ?: return
                switchSession(session)
            }
        })
        // The more icon opens a two-entry popup anchored to the title bar. Delete asks for
        // confirmation and calls deleteSession with sessionId. Any other choice opens a text
        // dialog and calls changeSession with the session's id and the entered text. The success
        // handlers later match deletion by sessionId and renaming by id.
        sessionAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val session = adapter.getItemOrNull(position) as? ChatSessionDTO ?: return
                if (checkBusy()) return
                when (view.id) {
                    R.id.more_iv -> {
                        val menuContentList = arrayListOf<android.text.Spannable>()
                        menuContentList.add(SpannableString("重命名"))
                        val deleteLabel = getString(R.string.menu_item_delete)
                        menuContentList.add(SpannableString(deleteLabel).apply {
                            // The color span covers the whole delete label, from 0 to its length.
                            setSpan(ForegroundColorSpan(getColor(R.color.color_FF0063)),
                                0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                        })
                        val callback = MenuCallback { content: String? ->
                            if (content == getString(R.string.menu_item_delete)) {
                                AlertDialog.Builder(this@ChatActivity)
                                    .setMessage("确定要删除会话吗？")
                                    .setNegativeButton(R.string.action_cancel, null)
                                    .setPositiveButton(R.string.action_ok,
                                        DialogInterface.OnClickListener { dialog, which ->
                                            presenter.deleteSession(session.sessionId)
                                        }
                                    )
                                    .show()
                            } else {
                                CommentDialog.start(this@ChatActivity, "请输入") {
                                    presenter.changeSession(UpdateSessionParam(session.id, it.toString()))
                                }
                            }
                        }
                        val popup = ContentPopup(this@ChatActivity, common_title, menuContentList, callback)
                        popup.show()
                    }
                }
            }
        })

        // Styles the title bar's right-hand text, which acts as the button for the session drawer.
        common_title.getRightTextTv().apply {
            text = "会话记录"
            setTextColor(Color.parseColor("#888888"))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        }
        // Toggles the session history drawer; opening it reloads the session list
        common_title.getRightTextTv().setOnClickListener {
            AppUtils.setKeyboardVisible(false, chat_edt)
            if (!chat_drawer.isDrawerOpen(Gravity.RIGHT)) {
                chat_drawer.openDrawer(Gravity.RIGHT)
                presenter.requestSessionByUserId()
            } else {
                chat_drawer.closeDrawers()
            }
        }

        // Load-more is turned off, so older pages are never requested by scrolling down.
        refresh_rv.disableLoadMore()

        ViewBindings.bindSendEnable(chat_edt, chat_send_btn)
        // Each of these views sends its clicks to onClick, which tells them apart by view id.
        ViewBindings.setClickListener(model_ll, this)
        ViewBindings.setClickListener(filter_ll, this)
        ViewBindings.setClickListener(chat_send_btn, this)
        ViewBindings.setClickListener(new_chat_tv, this)
        ViewBindings.setClickListener(department_ll, this)
        ViewBindings.setClickListener(name_ll, this)

        // The drawer panel is as wide as the screen minus the width_80dp dimension. For example, a
        // 1080 px screen with that dimension at 240 px gives an 840 px panel.
        rl_right.layoutParams = rl_right.layoutParams.apply {
            width = DensityUtils.getScreenWidth(this@ChatActivity) - resources.getDimensionPixelSize(R.dimen.width_80dp)
        }
        // Makes the status bar translucent and switches it to light mode so that its icons stay
        // readable over this layout.
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null)
        com.jaeger.library.StatusBarUtil.setLightMode(this)
        SoftKeyboardAdjuster.attach(findViewById(android.R.id.content))
        // Whenever the soft keyboard appears, the chat list scrolls toward its end so that the
        // latest messages stay visible above the keyboard.
        val watcher = SoftKeyboardWatcher(findViewById(android.R.id.content))
        watcher.addListener(object : SoftKeyboardWatcher.KeyboardListener {
            override fun onKeyboardShown(heightDifference: Int) {
                refresh_rv.recyclerView.smoothScrollToPosition(adapter.getItemCount())
            }
        })
    }

    /**
     * Shows a warning and returns true while the presenter reports an answer in progress; callers
     * return early on true.
     */
    private fun checkBusy(): Boolean {
        if (presenter.isAnswering()) {
            AppFacade.showMessageRes(null, R.string.warn_chat_busy)
            return true
        }
        return false
    }

    override fun createPresenter(): ChatPresenter {
        return ChatPresenter()
    }

    /**
     * Observable.zip emits only after all four requests have produced a result. The handler then
     * processes them in a fixed order: models, selected model, filter list, sessions. This order
     * matters because the selected model is matched against the models list that the first step
     * fills.
     */
    override fun initData() {
        super.initData()
        val modelsFlow = presenter.requestModelsFlow
        val selectedModelFlow = presenter.requestSelectedModelFlow
        val filterListFlow = presenter.requestFilterListFlow
        val sessionsFlow = presenter.requestSessionByUserIdFlow()
        Observable.zip(modelsFlow, selectedModelFlow, filterListFlow, sessionsFlow) { modelsResult: ApiResponse<*>, selectedModelResult: ApiResponse<*>, filterListResult: ApiResponse<*>, sessionsResult: ApiResponse<*> ->
            ThreadUtils.runOnMainThread {
                if (modelsResult.tag == "chat_model_list_success") {
                    onSuccess(modelsResult)
                } else {
                    onError(modelsResult)
                }
                if (selectedModelResult.tag == "selected-model-success") {
                    onSuccess(selectedModelResult)
                } else {
                    onError(selectedModelResult)
                }
                if (filterListResult.tag == "chat_filter_list_success") {
                    onSuccess(filterListResult)
                } else {
                    onError(filterListResult)
                }
                if (sessionsResult.tag == "chat_session_list_success") {
                    onSuccess(sessionsResult)
                } else {
                    onError(sessionsResult)
                }
            }
            // The constant 1 only signals that all four results were handled; the next step
            // replaces it with the current filter_tv text and requests file info for that filter
            // on the io scheduler.
            1
        }
            .observeOn(AndroidSchedulers.mainThread())
            .map { filter_tv.text.toString() }
            .observeOn(Schedulers.io())
            .flatMap { presenter.requestFileInfoFlow(it) }
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { showLoading() }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // The file info result goes through the same tag dispatch as the four startup
                // results.
                if (it.tag == "chat_file_info_success") {
                    onSuccess(it)
                } else {
                    onError(it)
                }
            }
            .doFinally {
                hideLoading()
                filter_container_ll.visibility = View.VISIBLE
            }
            .subscribe().also { addDisposable(it) }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.model_ll -> {
                if (checkBusy()) return
                modelDialog?.show()
            }
            R.id.filter_ll -> {
                if (checkBusy()) return
                filterDialog?.show()
            }
            R.id.chat_send_btn -> {
                // The text is read before anything else, and the keyboard is hidden even when
                // checkBusy then stops the send.
                val content = chat_edt.text.toString()
                AppUtils.setKeyboardVisible(false, chat_edt)
                if (checkBusy()) return
                // Reuse the current session, or create one before sending the first question
                Observable.defer<ApiResponse<*>> {
                    // Because the check is inside defer, currentSession is read when the chain is
                    // subscribed, not when it is built.
                    if (currentSession?.sessionId == null) {
                        presenter.addSessionFlow(content)
                    } else {
                        // An existing session is wrapped in a synthetic add-session-success
                        // response, so a single subscriber handles both new and existing sessions.
                        Observable.create<ApiResponse<*>> { emitter ->
                            val response = ApiResponse("add-session-success")
                            response.data = currentSession
                            emitter.onNext(response)
                            emitter.onComplete()
                        }
                    }
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // currentSession takes the response data whatever the tag is; when the
                        // data is not a ChatSessionDTO it becomes null.
                        currentSession = (it.data as? ChatSessionDTO)
                        if (it.tag == "add-session-success") {
                            // After a session is confirmed, the input is cleared, the new-session
                            // panel is hidden, and a local question item is added and scrolled
                            // into view before the request goes out.
                            chat_edt.setText(null)
                            session_new_ll.visibility = View.GONE
                            val listDTO = ChatHistoryEntity.ListDTO(content, true)
                            try {
                                // Locale.US keeps the English day and month abbreviations in this
                                // pattern whatever the device language; a formatting failure only
                                // leaves the timestamp unset.
                                listDTO.timestamp =
                                    SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)
                                        .format(Date())
                            } catch (ignore: Exception) {
                                ignore.printStackTrace()
                            }
                            refresh_rv.setData(mutableListOf(listDTO))
                            refresh_rv.scrollToBottom()
                            // The request carries the question, the session id, the model name and
                            // the filter text. The file id comes from fileInfo, and title and
                            // file_name come from the two picker labels, sent as null when a label
                            // is empty.
                            val sendParam = ChatSendParam(
                                content,
                                currentSession!!.sessionId,
                                selectedModel?.name,
                                filter_tv.text.toString()
                            )
                            sendParam.id = fileInfo?.id
                            sendParam.title = if (TextUtils.isEmpty(name_tv.text?.toString())) {
                                null
                            } else {
                                name_tv.text.toString()
                            }
                            sendParam.file_name =
                                if (TextUtils.isEmpty(department_tv.text?.toString())) {
                                    null
                                } else {
                                    department_tv.text.toString()
                                }
                            // descValue is the same model field that history handling copies into
                            // each item's icon.
                            presenter.sendMessage(sendParam, selectedModel?.descValue)
                        }
                    }.also { addDisposable(it) }
            }
            R.id.new_chat_tv -> {
                if (checkBusy()) return
                // Starting a new chat clears the selection and the message list without contacting
                // the server; a session is created only when the first question is sent.
                switchSession(null)
            }
            R.id.department_ll -> {
                if (checkBusy()) return
                fileDialog?.show()
            }
            R.id.name_ll -> {
                if (checkBusy()) return
                // The name picker is built anew on each tap from the current file's title_list, or
                // from an empty list when no file is chosen. It preselects the current label, and
                // a chosen item that is not a String sets the label to null.
                val content = fileInfo?.title_list ?: arrayListOf()
                OptionPickerDialog(
                    this,
                    name_tv.text.toString(),
                    content,
                    { _, item ->
                        name_tv.text = item as? String
                    })
                    .show()
            }
        }
    }

    override fun onDestroy() {
        // The presenter's answer is closed before the base class tears the activity down.
        presenter.closeAnswer()
        super.onDestroy()
    }

    /**
     * After the base error handling, a failed history load refreshes the list's empty state; other
     * failures get only the base handling.
     */
    override fun onError(apiResp: Any?) {
        super.onError(apiResp)
        if (apiResp is ApiResponse<*>) {
            if (apiResp.tag == "chat_history_fail") {
                refresh_rv.refreshEmptyState()
            }
        }
    }

    override fun onSuccess(apiResp: Any?) {
        super.onSuccess(apiResp)
        if (apiResp is ApiResponse<*>) {
            if (apiResp.tag == "chat_model_list_success") {
                // The models list is refilled in place and the model dialog is rebuilt. Picking an
                // entry only calls switchModel, and the selection is applied when
                // switch-model-success comes back with the name in extra.
                val list = apiResp.data as List<ChatModelEntity>
                models.clear()
                models.addAll(list)
                modelDialog = OptionPickerDialog(
                    this,
                    null,
                    models,
                    { _, item ->
                        if (item is ChatModelEntity) {
                            presenter.switchModel(item.name)
                        }
                    })
            } else if (apiResp.tag == "selected-model-success") {
                // When the server returns no model but the list has entries, the first model is
                // copied through a JSON round trip so the list entry itself is not modified.
                // modelType is then set to the copy's name because matching below compares
                // modelType with name.
                var selection: ChatModelEntity? = apiResp.data as? ChatModelEntity
                if (selection == null && models.getOrNull(0) != null) {
                    val json = JsonUtils.toJson(models.getOrNull(0))
                    selection = JsonUtils.fromJson(json, ChatModelEntity::class.java)
                    selection?.modelType = selection?.name
                }
                // Every model is disabled, then each model whose name equals the selection is
                // enabled, and the last match becomes selectedModel. If nothing matches,
                // selectedModel becomes null and the label is cleared.
                models.forEach { it.enable = false }
                var selectedItem: ChatModelEntity? = null
                models.forEach {
                    if (it.name == selection!!.modelType) {
                        it.enable = true
                        selectedItem = it
                    }
                }
                updateSelectedModel(selectedItem)
            } else if (apiResp.tag == "switch-model-success") {
                // Same marking as the selected-model branch, but the name to match comes from
                // extra.
                models.forEach { it.enable = false }
                var selectedItem: ChatModelEntity? = null
                models.forEach {
                    if (it.name == apiResp.extra) {
                        it.enable = true
                        selectedItem = it
                    }
                }
                updateSelectedModel(selectedItem)
            } else if (apiResp.tag == "chat_filter_list_success") {
                val list = apiResp.data as MutableList<ChatModelEntity>
                filters.clear()
                filters.addAll(list)
                // The filter saved under last_chat_search_type is restored only if some filter
                // still provides that text; otherwise the first filter's text is used, or null
                // when the list is empty.
                var text = Prefs.getString("last_chat_search_type", null)
                if (text != null) {
                    val targetFilters = filters.filter { it.provideText() == text }
                    if (targetFilters.isNotEmpty()) {
                        filter_tv.text = text
                    } else {
                        filter_tv.text = filters.getOrNull(0)?.provideText()
                    }
                } else {
                    filter_tv.text = filters.getOrNull(0)?.provideText()
                }
                // Choosing a filter stores its text in Prefs and requests file info for it, which
                // then rebuilds the file and name rows.
                filterDialog = OptionPickerDialog(
                    this,
                    filter_tv.text.toString(),
                    filters,
                    { _, item ->
                        filter_tv.text = (item as? TextProvider)?.provideText()
                        Prefs.putString(
                            "last_chat_search_type",
                            filter_tv.text.toString()
                        )
                        presenter.requestFileInfo(filter_tv.text.toString())
                    })
            } else if (apiResp.tag == "chat_session_list_success") {
                val list = apiResp.data as List<ChatSessionDTO>
                // The session that matches the current sessionId is marked selected before the
                // list is displayed, so the highlight survives reloads.
                list.forEach {
                    if (it.sessionId == currentSession?.sessionId) {
                        it.isLocalSelected = true
                    }
                }
                session_rv.setData(list as MutableList<ChatSessionDTO>)
            } else if (apiResp.tag == "chat_history_success") {
                val list = apiResp.data as MutableList<ChatHistoryEntity.ListDTO>
                // Each history item takes as its icon the descValue of the model whose name equals
                // its model_name; items with no matching model keep their icon.
                list.forEach { item ->
                    models.forEach {
                        if (it.name == item.model_name) {
                            item.icon = it.descValue
                        }
                    }
                }
                // An empty result that arrives while the pull-refresh view is refreshing shows a
                // no-more-data message.
                if (refresh_rv.refreshView.isRefreshing && ListUtils.isEmpty(list)) {
                    AppFacade.showMessage(this, getString(R.string.toast_no_more_data))
                }
                // When the adapter is empty or loadType is 1, the page replaces the whole list and
                // scrolls to the bottom. Otherwise the page is inserted at index 0, above the
                // messages already shown.
                if (ViewBindings.isEmpty(adapter) || apiResp.loadType == 1) {
                    refresh_rv.setNewDataSimple(list)
                    refresh_rv.scrollToBottom()
                } else {
                    refresh_rv.addData(0, list)
                }
                ViewBindings.isEmpty(adapter)
            } else if (apiResp.tag == "chat_answer_result") {
                val newEntity = apiResp.data as ChatHistoryEntity.ListDTO
                // For example, with 5 messages the last one is at position 4. An update whose
                // localId equals that item's localId overwrites position 4; any other update goes
                // to setData as a new item.
                val currentPosition = adapter.data.size - 1
                // Replace the streaming answer in place when it belongs to the last item
                if (!ViewBindings.isEmpty(adapter) &&
                    adapter.data.getOrNull(currentPosition)?.localId == newEntity.localId
                ) {
                    adapter.data[currentPosition] = newEntity
                    adapter.notifyItemChanged(currentPosition, newEntity)
                    refresh_rv.scrollToBottom()
                } else {
                    refresh_rv.setData(mutableListOf(newEntity))
                    refresh_rv.scrollToBottom()
                }
            } else if (apiResp.tag == "clear_history_success") {
                // Clearing history empties the message list without changing the current session.
                refresh_rv.setNewDataSimple(ArrayList())
            } else if (apiResp.tag == "delete-session-success") {
                // The last session whose sessionId equals extra is the one removed. If it was the
                // open session, the screen returns to new-chat mode.
                var removeIndex = -1
                var matchedItem: ChatSessionDTO? = null
                sessionAdapter.data.forEachIndexed { index, item ->
                    if (item is ChatSessionDTO) {
                        if (apiResp.extra == item.sessionId) {
                            removeIndex = index
                            matchedItem = item
                        }
                    }
                }
                if (removeIndex != -1) {
                    session_rv.removeItemAt(removeIndex)
                }
                matchedItem?.apply {
                    if (sessionId == currentSession?.sessionId) {
                        switchSession(null)
                    }
                }
            } else if (apiResp.tag == "update-session-success") {
                // The response data carries the rename parameters. Every session item whose id
                // matches takes the new remark, and its row is redrawn.
                val param = apiResp.data as? UpdateSessionParam ?: return
                sessionAdapter.data.forEachIndexed { index, item ->
                    if (item is ChatSessionDTO) {
                        if (param.id == item.id) {
                            item.remark = param.remark
                            sessionAdapter.notifyItemChanged(index)
                        }
                    }
                }
            } else if (apiResp.tag == "chat_file_info_success") {
                val list = apiResp.data as MutableList<FileInfoDTO>
                // An empty file list hides the file and name rows. Otherwise both rows are shown
                // and the file dialog is rebuilt, preselected with the fileInfo from before this
                // response.
                if (ListUtils.isEmpty(list)) {
                    department_ll.visibility = View.GONE
                    name_ll.visibility = View.GONE
                } else {
                    department_ll.visibility = View.VISIBLE
                    name_ll.visibility = View.VISIBLE
                    fileDialog = OptionPickerDialog(
                        this,
                        fileInfo,
                        list,
                        { _, item ->
                            fileInfo = item as? FileInfoDTO
                            department_tv.text = fileInfo?.file_name
                        })
                }
                // fileInfo is always reset to the first entry, or to null when the list is empty,
                // and both labels follow it: the file name and the first title.
                fileInfo = list.getOrNull(0)
                department_tv.text = fileInfo?.file_name
                name_tv.text = fileInfo?.title_list?.getOrNull(0)
            }
        }
    }

    /**
     * selectedModel changes only here, and the picker selection and the header label are kept in
     * step with it.
     */
    fun updateSelectedModel(model: ChatModelEntity?) {
        selectedModel = model
        modelDialog?.setSelected(model)
        clark_select_user_tv.text = selectedModel?.name
    }

    fun switchSession(session: ChatSessionDTO?) {
        // Every highlighted session is cleared first, so at most the newly chosen session stays
        // highlighted.
        sessionAdapter.data.forEachIndexed { index, item ->
            if (item is ChatSessionDTO) {
                if (item.isLocalSelected) {
                    item.isLocalSelected = false
                    sessionAdapter.notifyItemChanged(index)
                }
            }
        }
        currentSession = session
        if (session != null) session.isLocalSelected = true
        if (session != null) {
            // indexOf looks the session up by equality; when it is not in the current list, no row
            // is redrawn.
            val index = sessionAdapter.data.indexOf(currentSession)
            if (index != -1) {
                sessionAdapter.notifyItemChanged(index)
            }
        }
        // The message list is emptied and the page reset before the drawer closes, so old messages
        // never appear under the new session.
        refresh_rv.setNewDataSimple(ArrayList())
        currentPage = 0
        chat_drawer.closeDrawers()
        if (session == null) {
            session_new_ll.visibility = View.VISIBLE
        } else {
            // Loading is shown and page 0 of the session's history is requested; the result
            // arrives in onSuccess or onError under the history tags.
            showLoading()
            session_new_ll.visibility = View.GONE
            presenter.requestHistoryList(
                ChatHistoryParam(
                    currentSession?.sessionId,
                    pageSize,
                    currentPage,
                    false
                )
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_chat
    }
}
