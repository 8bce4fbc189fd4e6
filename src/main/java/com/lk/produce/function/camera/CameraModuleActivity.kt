/*
 * Shows camera entry points as list sections: a fixed "镜头" section built on the device, and a
 * "实时镜头" section built from the cameras the presenter returns. initViews builds the fixed section
 * into homeSections before initData sends the query. A successful reply adds the live section, and
 * the whole list then goes to state_rv. A failed reply shows the fixed section only.
 */
package com.lk.produce.function.camera

import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.camera.entity.CameraModuleParam
import com.lk.produce.function.camera.entity.CameraModuleResp
import com.lk.produce.function.camera.presenter.CameraModulePresenter
import com.lk.produce.home.adapter.HomeContentAdapter
import com.lk.produce.home.entity.HomeEntity
import com.lk.produce.home.entity.HomeEntityEnum
import com.lk.produce.home.entity.ItemHomeEntity

import app.common2.ListUtils
import app.common2.LoadingDialog

import kotlinx.android.synthetic.main.layout_action_content.*

import mvp.ApiResponse

import com.jaeger.library.StatusBarUtil

class CameraModuleActivity : BaseMvpActivity<CameraModulePresenter>() {
    override fun getLayoutId(): Int {
        return R.layout.layout_action_content
    }


    /**
     * Created with an empty list; rows arrive later through state_rv.setData.
     */
    private lateinit var adapter: HomeContentAdapter

    /**
     * Shared by both paths: buildHomeEntries adds the fixed section, onSuccess appends the live
     * one, and both onSuccess and onError pass this same list to state_rv.
     */
    private val homeSections = ArrayList<HomeEntity>()

    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        adapter = HomeContentAdapter(R.layout.item_home_content, ArrayList<HomeEntity>())
        state_rv.setAdapterWithDecoration(
            adapter,
            LinearItemDecoration(0, resources.getDimensionPixelSize(R.dimen.dp_24), 0, 0, true)
        )
        buildHomeEntries()
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        showLoading()
        // The three values are sent as they stand; the answer comes back through onSuccess with
        // live-camera-success or through onError with live-camera-fail.
        val param = CameraModuleParam(25, 1, 200)
        presenter.queryModules(param)
    }

    /**
     * Each entry has a title, an optional description, an icon, a key string and a type; all
     * twelve share one icon and the CAMERA type, and entries without a description use the shorter
     * constructor.
     */
    private fun buildHomeEntries() {
        val mainFuncs = ArrayList<ItemHomeEntity>()
        val type = HomeEntityEnum.CAMERA
        mainFuncs.add(
            ItemHomeEntity(
                getString(R.string.home_module_camera_gather),
                getString(R.string.home_module_camera_gather_desc),
                R.drawable.home_icon_sceney,
                "miniProgram:sceneShot:office",
                type
            )
        )
        mainFuncs.add(
            ItemHomeEntity(
                getString(R.string.home_module_gather),
                getString(R.string.home_module_gather_desc),
                R.drawable.home_icon_sceney,
                "miniProgram:sceneShot:AIOffice",
                type
            )
        )
        mainFuncs.add(
            ItemHomeEntity(
                getString(R.string.home_module_gather_robot),
                getString(R.string.home_module_gather_robot_desc),
                R.drawable.home_icon_sceney,
                "miniProgram:sceneShot:AIRobot",
                type
            )
        )
        mainFuncs.add(
            ItemHomeEntity(
                getString(R.string.home_module_gather_quan),
                getString(R.string.home_module_gather_quan_desc),
                R.drawable.home_icon_sceney,
                "miniProgram:sceneShot:Panoramic",
                type
            )
        )
        mainFuncs.add(
            ItemHomeEntity(
                getString(R.string.home_module_gather_net),
                R.drawable.home_icon_sceney,
                "miniProgram:sceneShot:LKNetGroup",
                type
            )
        )
        mainFuncs.add(
            ItemHomeEntity(
                getString(R.string.home_module_gather_net_doc),
                getString(R.string.home_module_gather_net_doc_desc),
                R.drawable.home_icon_sceney,
                "miniProgram:sceneShot:LKNetGroup_doc",
                type
            )
        )
        mainFuncs.add(
            ItemHomeEntity(
                getString(R.string.home_module_lab),
                R.drawable.home_icon_sceney,
                "miniProgram:LabShot:LingWeiFactory:A",
                type
            )
        )
        // Reuses an earlier title with a literal description, so the key string is what tells the
        // two entries apart.
        mainFuncs.add(
            ItemHomeEntity(
                getString(R.string.home_module_gather),
                "一楼办公室",
                R.drawable.home_icon_sceney,
                "miniProgram:LabShot:LingWeiFactory:A_20008",
                type
            )
        )
        mainFuncs.add(
            ItemHomeEntity(
                getString(R.string.home_module_lab_x),
                R.drawable.home_icon_sceney,
                "miniProgram:LabShot:LingWeiFactory:B",
                type
            )
        )
        mainFuncs.add(
            ItemHomeEntity(
                getString(R.string.home_module_gather_robot),
                "TC1000内部",
                R.drawable.home_icon_sceney,
                "miniProgram:LabShot:LingWeiFactory:B_30026",
                type
            )
        )
        mainFuncs.add(
            ItemHomeEntity(
                getString(R.string.home_module_lab_c),
                R.drawable.home_icon_sceney,
                "miniProgram:LabShot:LingWeiFactory:D",
                type
            )
        )
        mainFuncs.add(
            ItemHomeEntity(
                getString(R.string.home_module_factory_2),
                R.drawable.home_icon_sceney,
                "miniProgram:sceneShot:ShenshanFactory",
                type
            )
        )
        // The twelve entries become one section titled "镜头" of type CAMERA, added before any
        // server data.
        if (!ListUtils.isEmpty(mainFuncs)) {
            val menuSection = HomeEntity()
            menuSection.title = "镜头"
            menuSection.datas = mainFuncs
            menuSection.type = type
            homeSections.add(menuSection)
        }
    }

    override fun createPresenter(): CameraModulePresenter {
        return CameraModulePresenter()
    }

    /**
     * Each camera becomes an entry named after it, and all of them share the key
     * "miniProgram:sceneShot:LiveShot".
     */
    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            val response = data
            if (response.action == "live-camera-success") {
                val liveContentDatas = ArrayList<ItemHomeEntity>()
                val modules = response.data as MutableList<CameraModuleResp>

                for (entity in modules) {
                    val name = entity.name
                    val liveItemData = ItemHomeEntity(
                        name,
                        R.drawable.home_icon_sceney,
                        "miniProgram:sceneShot:LiveShot",
                        HomeEntityEnum.CAMERA
                    )
                    // The entry keeps the response object in extra, since the shared key alone
                    // cannot tell one camera from another.
                    liveItemData.extra = entity
                    liveContentDatas.add(liveItemData)
                }
                // The "常规镜头" entry goes first only when cameras came back; for example, three
                // cameras give four entries. An empty reply adds no live section, and only the
                // fixed section is shown.
                if (!ListUtils.isEmpty(modules)) {
                    liveContentDatas.add(
                        0,
                        ItemHomeEntity(
                            "常规镜头",
                            R.drawable.home_icon_sceney,
                            "miniProgram:sceneShot:LiveShot_regular",
                            HomeEntityEnum.CAMERA
                        )
                    )
                    val liveContentSection = HomeEntity()
                    liveContentSection.title = "实时镜头"
                    liveContentSection.datas = liveContentDatas
                    liveContentSection.type = HomeEntityEnum.CAMERA
                    // Every successful reply appends another live section, because earlier ones
                    // are not removed.
                    homeSections.add(liveContentSection)
                }
                // The cast only satisfies setData's parameter type; the list holds HomeEntity
                // sections.
                state_rv.setData(homeSections as MutableList<Nothing>)
            }
        }
    }

    override fun onError(error: Any?) {
        super.onError(error)
        if (error is ApiResponse<*>) {
            if (error.action == "live-camera-fail") {
                // After a failed query only the fixed section is shown.
                state_rv.setData(homeSections as MutableList<Nothing>)
            }
        }
    }
}
