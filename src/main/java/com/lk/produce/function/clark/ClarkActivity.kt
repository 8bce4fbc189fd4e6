/*
 * Every presenter reply returns through onSuccess or onError and is dispatched by its tag string.
 * initData requests the computer list. The first non-empty list selects the first online computer
 * (status 1), or else the first one. Selecting a computer loads its history (page 1, 20 entries)
 * and its screen image. Commands, messages and clearing act on currentUser and do nothing while it
 * is null.
 */
package com.lk.produce.function.clark

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.clark.dialog.ClarkCommentDialog
import com.lk.produce.function.clark.entity.BaseClark
import com.lk.produce.function.clark.entity.ClarkCommendResp
import com.lk.produce.function.clark.entity.ClarkHistoryResp
import com.lk.produce.function.clark.entity.ClarkUserResp
import com.lk.produce.function.clark.entity.SendScriptParam
import com.lk.produce.function.clark.entity.SwitchPcParam
import com.lk.produce.function.clark.presenter.ClarkPresenter
import com.lk.produce.function.clark.presenter.KeyWordView
import com.lk.produce.function.clark.view.ClickImageView
import app.common2.AppFacade
import app.common2.LoadingDialog
import app.common2.ResultCallback
import app.common2.setSafeClickListener
import app.net.RefreshType
import mvp.ApiResponse

/**
 * 克拉克 RPA console: picks one of the RPA computers, lists its scripts as the user types, shows the
 * message history and the computer's screen image, sends commands and messages.
 */
class ClarkActivity : BaseMvpActivity<ClarkPresenter>() {

    /**
     * Replaced in full by each user-list reply.
     */
    private val users = ArrayList<ClarkUserResp.OrdUserDTO>()
    /**
     * Null until a non-empty user list arrives; the actions guarded by it do nothing before then.
     */
    private var currentUser: ClarkUserResp.OrdUserDTO? = null
    /**
     * Backing list of historyAdapter; each change is followed by setList.
     */
    private val history = ArrayList<ClarkHistoryResp.ListDTO>()
    private lateinit var keyWordView: KeyWordView
    private lateinit var historyAdapter: HistoryAdapter

    fun getCurrentUser(): ClarkUserResp.OrdUserDTO? = currentUser

    override fun createPresenter() = ClarkPresenter()

    override fun getLayoutId() = R.layout.activity_clark

    override fun initViews() {
        // Shown by showLoading in initData and hidden on the user-list reply or in onError.
        loadingDialog = LoadingDialog(this)
        keyWordView = KeyWordView(this, findViewById(R.id.clark_root), presenter, DialogInterface.OnDismissListener { })
        historyAdapter = HistoryAdapter(history)
        findViewById<RecyclerView>(R.id.history_rv).apply {
            layoutManager = LinearLayoutManager(this@ClarkActivity)
            adapter = historyAdapter
        }
        findViewById<View>(R.id.clark_back).setSafeClickListener { finish() }
        findViewById<View>(R.id.user_tv).setSafeClickListener { pickUser() }
        findViewById<View>(R.id.send_tv).setSafeClickListener { sendInput() }
        findViewById<View>(R.id.commands_tv).setSafeClickListener {
            // Page 0 with REFRESH; the answer arrives tagged clark_commend_success and goes to
            // showCommands.
            currentUser?.let { presenter.requestCommands(RefreshType.REFRESH, 0, it.ordUserId) }
        }
        findViewById<View>(R.id.comment_tv).setSafeClickListener { openComment() }
        findViewById<View>(R.id.clear_tv).setSafeClickListener {
            // The local history is cleared only when the clear_clark_success reply arrives.
            currentUser?.let { presenter.clearMessages(SwitchPcParam(LoginHelper.userName, it.computer_id.toString())) }
        }
        findViewById<View>(R.id.image_refresh_tv).setSafeClickListener { loadImage() }
    }

    override fun initData() {
        showLoading()
        presenter.requestUsers()
    }

    private fun pickUser() {
        // An empty list opens no dialog.
        if (users.isEmpty()) return
        val names = users.map { userTitle(it) }.toTypedArray()
        AlertDialog.Builder(this).setItems(names) { _, which -> switchUser(users[which]) }.show()
    }

    private fun userTitle(user: ClarkUserResp.OrdUserDTO) =
        "${user.ordModelName ?: user.ordUserId}（${if (user.status == 1) "在线" else "离线"}）"

    private fun switchUser(user: ClarkUserResp.OrdUserDTO) {
        currentUser = user
        findViewById<TextView>(R.id.user_tv).text = userTitle(user)
        // Requests page 1 with 20 entries of the chosen computer's history.
        presenter.loadHistory(SwitchPcParam(LoginHelper.userName, 1, 20, user.computer_id.toString()))
        loadImage()
    }

    private fun loadImage() {
        val user = currentUser ?: return
        // An http string is loaded by Glide. Anything else is treated as Base64, and
        // substringAfter drops a data-URI prefix if present, e.g. "data:image/png;base64,AAAA"
        // decodes "AAAA", while a bare "AAAA" is decoded whole.
        presenter.requestComputerImage(user.computer_id.toString()) { image ->
            val view = findViewById<ClickImageView>(R.id.computer_iv)
            if (image.isNullOrEmpty()) {
                AppFacade.showCenteredMessage(this, "暂无画面")
            } else if (image.startsWith("http")) {
                Glide.with(this).load(image).into(view)
            } else {
                val bytes = Base64.decode(image.substringAfter("base64,"), Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                // Bytes that do not decode give a null bitmap, and the view keeps its previous
                // image.
                if (bitmap != null) view.setImageSize(bitmap.width, bitmap.height, BitmapDrawable(resources, bitmap))
            }
        }
    }

    private fun send(text: String, type: Int = 1) {
        val user = currentUser ?: return
        // Both typed input and comments use the default type 1.
        presenter.sendMessage(SendScriptParam(LoginHelper.userName, user.ordUserId, type, text))
    }

    private fun sendInput() {
        val text = keyWordView.getInputText()
        // Blank input shows a centered prompt and sends nothing.
        if (text.isEmpty()) {
            AppFacade.showCenteredMessage(this, "请输入指令")
            return
        }
        // Hides the keyword suggestions before the command is sent.
        keyWordView.toggleSearch(false, null)
        send(text)
    }

    private fun openComment() {
        // The dialog title uses ordModelName, or an empty name if there is none.
        ClarkCommentDialog.start(this, "给${currentUser?.ordModelName ?: ""}留言", "发送", object : ResultCallback<Any> {
            override fun onSuccess(result: Any?) {
                val text = result?.toString()
                // A null or empty result sends nothing.
                if (!text.isNullOrEmpty()) send(text)
            }
        })
    }

    private fun showCommands(list: List<ClarkCommendResp>) {
        // Flattens all groups into one list, with a null group list counting as empty, so the
        // dialog index maps straight into commands.
        val commands = list.flatMap { it.list ?: emptyList() }
        if (commands.isEmpty()) {
            AppFacade.showCenteredMessage(this, "暂无快捷指令")
            return
        }
        AlertDialog.Builder(this)
            .setItems(commands.map { it.command }.toTypedArray()) { _, which -> send(commands[which].command) }
            .show()
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        val response = data as? ApiResponse<*> ?: return
        when (response.tag) {
            "clark_user_success" -> {
                hideLoading()
                users.clear()
                users.addAll(response.data as List<ClarkUserResp.OrdUserDTO>)
                if (currentUser == null && users.isNotEmpty()) {
                    // Runs only when no computer has been chosen yet, so a later list does not
                    // change the selection.
                    switchUser(users.firstOrNull { it.status == 1 } ?: users[0])
                }
            }
            "integration-Script-success" -> keyWordView.onDataLoaded(response.data as BaseClark<List<String>>)
            "clark_history_success" -> {
                history.clear()
                (response.data as? ClarkHistoryResp)?.list?.filter { it.is_show == 0 }?.let { history.addAll(it) }
                historyAdapter.setList(history)
            }
            "send_script_success" -> (response.data as? ClarkHistoryResp.ListDTO)?.let {
                history.add(it)
                historyAdapter.setList(history)
                // Scrolls to the newly appended entry, e.g. position 4 when the history holds 5
                // entries.
                findViewById<RecyclerView>(R.id.history_rv).scrollToPosition(history.size - 1)
            }
            "clear_clark_success" -> {
                history.clear()
                historyAdapter.setList(history)
            }
            "clark_commend_success" -> showCommands(response.data as List<ClarkCommendResp>)
        }
    }

    override fun onError(error: Any?) {
        super.onError(error)
        hideLoading()
        // Only a user-list failure shows a message; other errors just hide the loading dialog.
        if ((error as? ApiResponse<*>)?.tag == "clark_user_fail") {
            AppFacade.showCenteredMessage(this, "获取电脑列表失败")
        }
    }

    override fun onBackPressed() {
        // While the keyword panel is visible, back collapses it instead of leaving the screen.
        if (findViewById<View>(R.id.keyword_rl).visibility == View.VISIBLE) {
            keyWordView.collapse()
        } else {
            super.onBackPressed()
        }
    }

    private class HistoryAdapter(data: MutableList<ClarkHistoryResp.ListDTO>) :
        BaseQuickAdapter<ClarkHistoryResp.ListDTO, BaseViewHolder>(R.layout.item_clark_history, data) {
        override fun convert(holder: BaseViewHolder, item: ClarkHistoryResp.ListDTO) {
            holder.setText(R.id.sender_tv, item.sender ?: "")
            // Shows script_name first, then str_data, then an empty string.
            holder.setText(R.id.message_tv, item.script_name ?: item.str_data ?: "")
        }
    }
}
