/*
 * Edits the list of district labels for one factory type. It receives the current list and the
 * factory type through the Intent, shows them in a wrapping RecyclerView, and sends add or delete
 * requests through AddDistrictPresenter. The local list changes only when the presenter reports
 * success. An add replaces the whole list with what the server returns, and a delete removes
 * entries by the returned ids. Loading is hidden when the update-finish message arrives.
 */
package com.lk.produce.function.go

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.go.adapter.ComplieAdapter
import com.lk.produce.function.go.entity.AddDistrictsParams
import com.lk.produce.function.go.entity.DeleteDistrictsParams
import com.lk.produce.function.go.entity.GoEntity
import com.lk.produce.function.go.presenter.AddDistrictPresenter
import com.lk.produce.util.AutoLineFeedLayoutManager
import app.common2.AppFacade
import app.common2.AppUtils
import app.common2.LoadingDialog
import kotlinx.android.synthetic.main.activity_edit_filter.*
import mvp.ApiResponse

class EditFilterActivity : BaseMvpActivity<AddDistrictPresenter>() {

    /**
     * launch must use the same extra keys, factoryType and datas, that initData reads.
     */
    companion object Starter {
        fun launch(
            launcher: ActivityResultLauncher<Intent>,
            context: Context,
            factoryType: Int,
            datas: ArrayList<GoEntity>
        ) {
            val intent = Intent(context, EditFilterActivity::class.java)
            intent.putExtra("factoryType", factoryType)
            intent.putExtra("datas", datas)
            launcher.launch(
                intent
            )
        }
    }

    /**
     * Stays 0 if the launching Intent has no factoryType extra, and is sent with every add
     * request.
     */
    private var factoryType = 0
    lateinit var complieAdapter: ComplieAdapter
    /**
     * The same list instance is handed to ComplieAdapter, and onSuccess changes it before calling
     * updateData.
     */
    private var districts: MutableList<GoEntity> = ArrayList()
    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null)
        com.jaeger.library.StatusBarUtil.setLightMode(this)
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        districts.apply {
            // A missing datas extra gives an empty list instead of null.
            val ds: ArrayList<GoEntity> =
                intent.getParcelableArrayListExtra("datas") ?: ArrayList()
            addAll(ds)
        }
        factoryType = intent.getIntExtra("factoryType", 0);
        complieAdapter = ComplieAdapter(this, districts);
        rv_label.adapter = complieAdapter
        rv_label.layoutManager = AutoLineFeedLayoutManager()
        rv_label.itemAnimator = null
        // Clicking a label requests its deletion straight away, with no confirmation step.
        complieAdapter.setOnItemClickListener { position ->
            deleteDistrict(position)
        }

        bt_add_filelabel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val districtName: String = et_filelabel.text.toString().trim()
                if (TextUtils.isEmpty(districtName)) {
                    AppFacade.showCenteredMessage(
                        this@EditFilterActivity,
                        this@EditFilterActivity.getString(R.string.filename_is_invalid)
                    )
                    return;
                }
                val list: ArrayList<String> = ArrayList();
                try {
                    // Several names may be separated by ASCII or full-width commas
                    if (districtName.contains(",") || districtName.contains("，")) {
                        // ASCII commas take priority, so in a mixed input like "a,b，c" only the
                        // ASCII comma splits, giving "a" and "b，c". dropLastWhile removes only
                        // trailing empty parts, so "a,,b" still yields an empty middle name and
                        // "a, b" keeps the space in " b".
                        if (districtName.contains(",")) {
                            list.addAll(
                                districtName.split(",".toRegex()).dropLastWhile { it.isEmpty() })
                        } else if (districtName.contains("，")) {
                            list.addAll(
                                districtName.split("，".toRegex()).dropLastWhile { it.isEmpty() })
                        }
                    } else {
                        list.add(districtName);
                    }
                    // All parsed names and the factory type go out in a single add request.
                    val addDistricts = AddDistrictsParams();
                    addDistricts.districtNames = list;
                    addDistricts.factoryType = factoryType;
                    AppUtils.setKeyboardVisible(false, et_filelabel);
                    presenter.addDistricts(addDistricts);
                } catch (e: Exception) {
                    // Any exception while parsing or sending is only printed, so the user sees no
                    // message.
                    e.printStackTrace();
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_filter
    }

    override fun createPresenter(): AddDistrictPresenter {
        return AddDistrictPresenter()
    }

    override fun handleMessage(message: ApiResponse<*>) {
        super.handleMessage(message)
        // update-finish is the only message that hides loading here.
        if ("update-finish" == message.action) {
            hideLoading();
        }
    }


    @SuppressLint("SetTextI18n")
    override fun onSuccess(data: Any) {
        (data as? ApiResponse<*>)?.let { result ->
            if ("add-filter-success" == result.action) {
                // The server's returned list replaces the local one entirely, and the input field
                // is cleared only after this success.
                districts.clear();
                districts.addAll(result.data as MutableList<GoEntity>)
                et_filelabel.setText(null)
                complieAdapter.updateData(districts);
            } else if ("delete-filter-success" == result.action) {
                // If data is not a list, ids is empty and nothing is removed; otherwise an entity
                // is dropped when its id equals any returned id.
                val ids = (result.data).let {
                    if (it is MutableList<*>) {
                        (it as MutableList<Int>)
                    } else {
                        ArrayList<Int>()
                    }
                };
                districts.removeAll { entity -> ids.any { entity.id == it } }
                complieAdapter.updateData(districts);
            }
        }
    }

    override fun onError(error: Any) {

    }


    /**
     * position is the clicked adapter position, used as an index into districts. It must still be
     * within the list, and only that one district's id is sent.
     */
    private fun deleteDistrict(position: Int) {
        // Nothing is removed here; the row disappears only when onSuccess receives
        // delete-filter-success carrying this id.
        presenter.getLK_deleteDistricts(DeleteDistrictsParams(mutableListOf(districts[position].id)));
    }

}
