/*
 * Loads data for the home screen and hands each result to the attached view through onSuccess,
 * tagged so the view can tell the three kinds apart. The main job is the menu of grouped entries.
 * Logged-out users get a fixed default menu. Logged-in users get a menu built from a PermitBean,
 * first from the OkGo cache entry "permit-cache-key" and then from the network. Network results go
 * through updatePermission, which compares a JSON signature with the last one it applied and skips
 * rebuilding when nothing changed. resetPermissionCache clears that signature and, on logout, the
 * cached entry. Two side requests fetch daily progress records and a no-login Guan Yuan URL.
 */
package com.lk.produce.home;

import android.content.Context;
import android.util.Log;

import com.example.mvpcore.BasePresenter;
import com.lk.produce.R;
import com.lk.produce.core.BasicPresenter;
import com.lk.produce.core.http.BaseResp;
import com.lk.produce.core.http.BusCallback;
import com.lk.produce.core.http.HttpConstants;
import com.lk.produce.core.userInfo.LoginHelper;
import com.lk.produce.function.guanyuan.entity.GuanYuanResp;
import com.lk.produce.home.entity.DailyProgressEntity;
import com.lk.produce.home.entity.HomeEntity;
import com.lk.produce.home.entity.HomeEntityEnum;
import com.lk.produce.home.entity.ItemHomeEntity;
import com.lk.produce.home.entity.PermitBean;

import app.common2.AppFacade;
import app.common2.BaseApp;
import app.common2.JsonUtils;
import app.common2.ListUtils;
import app.net.RefreshType;
import badge.BadgeNumberManager;

import com.lzy.okgo.cache.CacheManager;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheMode;

import java.util.ArrayList;
import java.util.List;

import mvp.ApiResponse;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.OkGo;

import org.json.JSONObject;

public class HomePresenter extends BasePresenter {

    /**
     * Used only by loadPermission, which asks it for user info (with false) on a FIRST load.
     */
    public final BasicPresenter basicPresenter = new BasicPresenter();

    /**
     * Clearing the signature makes the next updatePermission call save and rebuild even if the
     * data is unchanged. When logged out, it also drops the cached permission response, so the
     * cache read in loadPermission finds nothing left from the previous session.
     */
    public void resetPermissionCache(boolean hasLogin) {
        lastPermitSignature = null;
        if (!hasLogin) {
            CacheManager.getInstance().remove("permit-cache-key");
        }
    }

    /**
     * JSON of the last PermitBean applied by updatePermission; null means none has been applied
     * since creation or the last reset.
     */
    public String lastPermitSignature;

    /**
     * Tags on the ApiResponse (and the onError argument) that let the shared view callbacks tell
     * the results apart.
     */
    private final static String TAG_PERMISSION = "permission";
    private final static String TAG_GUAN_YUAN = "guan-yuan-success";
    private final static String TAG_WORK_PROGRESS_SUCCESS = "work-progress-success";

    /**
     * 每日进度
     */
    public void loadDailyProgress(RefreshType model) {
        // Logged-out users get no request and no view callback at all.
        if (!LoginHelper.isLogin()) {
            return;
        }

        // On a FIRST load the cache mode is FIRST_CACHE_THEN_REQUEST, so onBusinessSuccess may run
        // twice: once with cached data (isCacheData true) and once with network data. Any other
        // RefreshType goes to the network only.
        OkGo.<BaseResp<List<DailyProgressEntity>>>get(HttpConstants.BASE_URL + "workProgress/selectLkWorkProgressRecordsByUserId")
                .tag(getTag())
                .cacheMode(model == RefreshType.FIRST ? CacheMode.FIRST_CACHE_THEN_REQUEST : CacheMode.NO_CACHE)
                .execute(new BusCallback<BaseResp<List<DailyProgressEntity>>>() {
                    @Override
                    public void onBusinessSuccess(Response<BaseResp<List<DailyProgressEntity>>> response, Boolean isCacheData) {
                        super.onBusinessSuccess(response, isCacheData);
                        Log.i("workProgress", "isCache: " + isCacheData);

                        // A response with null data delivers nothing, so the view keeps whatever
                        // it showed before.
                        if (response.body().data == null) {
                            return;
                        }

                        // The response arrives asynchronously, so the view may already be
                        // detached.
                        if (getView() != null) {
                            ApiResponse<List<DailyProgressEntity>> apiResponse = new ApiResponse<>(TAG_WORK_PROGRESS_SUCCESS);
                            apiResponse.data = response.body().data;
                            getView().onSuccess(apiResponse);
                        }
                    }

                    // This request returns false from BusCallback's showErrorToast hook. The other
                    // two requests here keep the default.
                    @Override
                    public boolean showErrorToast() {
                        return false;
                    }
                });
    }

    /**
     * 观远数据免登录地址
     */
    public void loadGuanYuanUrl() {
        // Paired with hideLoading in onFinish below.
        if (getView() != null) {
            getView().showLoading();
        }

        // The body is {"type":2}. put only throws for a null key, so the empty catch never drops
        // the field here.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 2);
        } catch (Exception exception) {
        }

        OkGo.<BaseResp<GuanYuanResp>>post(HttpConstants.BASE_URL + "lkGuanyuanBiUserMapping/getNoLoginUrl")
                .tag(getTag())
                .upJson(jsonObject)
                .execute(new BusCallback<BaseResp<GuanYuanResp>>() {
                    @Override
                    public void onBusinessSuccess(Response<BaseResp<GuanYuanResp>> response, Boolean isCacheData) {
                        super.onBusinessSuccess(response, isCacheData);
                        // Unlike the daily progress request, null data here is reported to the
                        // user with a centered "data error" message.
                        if (response.body().data == null) {
                            AppFacade.showCenteredMessage(null, "data error");
                            return;
                        }

                        if (getView() != null) {
                            ApiResponse<GuanYuanResp> apiResponse = new ApiResponse<>(TAG_GUAN_YUAN);
                            apiResponse.data = response.body().data;
                            getView().onSuccess(apiResponse);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (getView() != null) {
                            getView().hideLoading();
                        }
                    }
                });
    }

    /**
     * 权限
     */
    public void loadPermission(RefreshType model) {
        // Logged-out path: delivers a fixed two-group menu synchronously, without any request or
        // permission check.
        if (!LoginHelper.isLogin()) {
            //未登录时显示默认模块
            if (getView() != null) {
                ApiResponse<List<HomeEntity>> apiResponse = new ApiResponse<>(TAG_PERMISSION);
                List<HomeEntity> entities = new ArrayList<>();

                // Only this path sets code, to 2. Menus from buildHomeEntities leave code at its
                // default, so the view can tell the default menu from a permission-built one.
                apiResponse.code = 2;

                {
                    List<ItemHomeEntity> list = new ArrayList<>();

                    final ItemHomeEntity aboutUsItem = new ItemHomeEntity("关于示例", R.mipmap.ic_menu_about_us, "APP:workManage:aboutUs:*", HomeEntityEnum.BASIC);
                    list.add(aboutUsItem);
                    aboutUsItem.desc = "示例简介";
                    final ItemHomeEntity productItem = new ItemHomeEntity("解决方案", R.mipmap.ic_menu_database, "APP:workManage:products:*", HomeEntityEnum.BASIC);
                    productItem.desc = "产品介绍";
                    list.add(productItem);



                    List<ItemHomeEntity> itemHomeEntities = new ArrayList<>();
                    final ItemHomeEntity workSummary = new ItemHomeEntity(BaseApp.instance.getString(R.string.work_summary), R.mipmap.ic_menu_work_manage, "APP:workManage:workSummary:*", HomeEntityEnum.Work_SUMMARY);
                    workSummary.desc = "写日报";
                    itemHomeEntities.add(workSummary);
                    final ItemHomeEntity businessUsItem = new ItemHomeEntity(BaseApp.instance.getString(R.string.company_data_query), R.mipmap.ic_menu_database, "APP:enterpriseBase:database:*", HomeEntityEnum.COMPANY_KNOWLEDGE);
                    businessUsItem.desc = BaseApp.instance.getString(R.string.company_introduce);
                    itemHomeEntities.add(businessUsItem);
                    // Both lists were just filled, so both groups are always added: "企业介绍" first,
                    // then "资料管理", both typed COMPANY_KNOWLEDGE.
                    if (!ListUtils.isEmpty(list)) {
                        HomeEntity homeEntity = new HomeEntity();
                        homeEntity.datas = list;
                        homeEntity.title = "企业介绍";
                        homeEntity.type = HomeEntityEnum.COMPANY_KNOWLEDGE;
                        entities.add(homeEntity);
                    }
                    if (!ListUtils.isEmpty(itemHomeEntities)) {
                        HomeEntity homeEntity = new HomeEntity();
                        homeEntity.datas = itemHomeEntities;
                        homeEntity.title = "资料管理";
                        homeEntity.type = HomeEntityEnum.COMPANY_KNOWLEDGE;
                        entities.add(homeEntity);
                    }

                }

                apiResponse.data = entities;
                getView().onSuccess(apiResponse);
            }

            return;
        }

        // Only a FIRST load also refreshes user info; a REFRESH reloads permissions alone.
        if (model == RefreshType.FIRST) {
            basicPresenter.getUserInfo(false);
        }

        // 先用缓存的权限数据构建首页
        CacheEntity cacheInfo = CacheManager.getInstance().get("permit-cache-key");
        // Cached data is untyped, so every level is checked, and only a BaseResp wrapping a
        // PermitBean is used. Building from cache here skips updatePermission, so neither
        // lastPermitSignature nor the saved permission changes. A null permitList is replaced with
        // an empty one because buildHomeEntities joins it with String.join, which rejects null.
        if (cacheInfo != null) {
            if (cacheInfo.getData() instanceof BaseResp) {
                Object data = ((BaseResp) cacheInfo.getData()).data;
                if (data instanceof PermitBean) {
                    PermitBean permitBean = (PermitBean)data;
                    if (permitBean.permitList == null) {
                        permitBean.permitList = new ArrayList<>();
                    }
                    buildHomeEntities(permitBean);
                }
            }
        }

        // The cacheKey is the same one read above. On a FIRST load (FIRST_CACHE_THEN_REQUEST) OkGo
        // stores the network response under it, which is what the cache read uses next time. A
        // NO_CACHE request stores nothing.
        OkGo.<BaseResp<PermitBean>>get(HttpConstants.BASE_URL + "user/getUserRoleModule")
                .tag(getTag())
                .cacheKey("permit-cache-key")
                .cacheMode(model == RefreshType.FIRST ? CacheMode.FIRST_CACHE_THEN_REQUEST : CacheMode.NO_CACHE)
                .execute(new BusCallback<BaseResp<PermitBean>>() {
                    @Override
                    public void onBusinessSuccess(Response<BaseResp<PermitBean>> response, Boolean isCacheData) {
                        super.onBusinessSuccess(response, isCacheData);
                        // The cached copy was already rendered by the direct cache read above, so
                        // its callback is ignored to avoid building the same menu twice.
                        if (isCacheData) {
                            return;
                        } else {
                            // Null data is handled by load type. On REFRESH it is ignored and the
                            // current menu stays. On other loads it becomes an empty PermitBean.
                            // Example: data null on FIRST gives permitList [], the joined string
                            // "", no key matches, and the view receives an empty group list.
                            if (model == RefreshType.REFRESH && response.body().data == null) {
                                return;
                            }
                            PermitBean permitBean;
                            if (response.body().data == null) {
                                permitBean = new PermitBean();
                            } else {
                                permitBean = response.body().data;
                            }
                            if (permitBean.permitList == null) {
                                permitBean.permitList = new ArrayList<>();
                            }
                            // Goes through the static applyPermission, which only forwards to
                            // updatePermission on this presenter.
                            HomePresenter.applyPermission(HomePresenter.this, permitBean);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResp<PermitBean>> response) {
                        super.onError(response);
                        if (getView() != null) {
                            getView().onError(TAG_PERMISSION);
                        }
                    }
                });
    }

    /**
     * Static forwarder to the instance method. The presenter must be non-null, and the bean must
     * have a non-null permitList for the rebuild.
     */
    public static void applyPermission(HomePresenter presenter, PermitBean permitListBean) {
        presenter.updatePermission(permitListBean);
    }

    /**
     * 更新权限
     */
    public final void updatePermission(PermitBean permitBean) {
        if (lastPermitSignature != null) {
            String signature = JsonUtils.toJson(permitBean);
            if (lastPermitSignature.equals(signature)) {
                Log.i("permission", "权限和角色都相同无需处理");
                return;
            }
        } else {
            Log.i("permission", "没有上一次数据");
        }

        // The bean is saved before the signature is recorded and before the menu is built, so
        // later checks compare against what was saved.
        LoginHelper.INSTANCE.savePermission(permitBean);
        lastPermitSignature = JsonUtils.toJson(permitBean);

        buildHomeEntities(permitBean);
    }

    /**
     * Requires a non-null permitList, since String.join throws on null. The list is joined with
     * commas and each check is a plain substring test on that one string. Example:
     * ["APP:a:b:*","APP:person:ranking"] becomes "APP:a:b:*,APP:person:ranking", and a key passes
     * whenever it occurs anywhere in it. A "*" in a key is matched as a literal character, not as
     * a wildcard.
     */
    public final void buildHomeEntities(PermitBean permitBean) {
        String permits = String.join(",", permitBean.permitList);

        // The application instance is used only to resolve string resources, so no activity
        // context is needed.
        final Context context = BaseApp.instance;

        // Groups are appended in the fixed order below. A group whose checks all fail is left out
        // entirely, so an empty permit list yields an empty menu.
        List<HomeEntity> list = new ArrayList<>();

        //订单管理
        {
            List<ItemHomeEntity> itemHomeEntities = new ArrayList<>();
            if (permits.contains("APP:ERPSystem:salesContract:select")) {
                final ItemHomeEntity salesContractItem = new ItemHomeEntity("合同", R.mipmap.ic_menu_order_manage, "APP:ERPSystem:salesContract:select", HomeEntityEnum.ORDER_MANAGE);
                salesContractItem.desc = "销售合同";
                itemHomeEntities.add(salesContractItem);
            }
            if (permits.contains("APP:ERPSystem:prodShipApprove:select")) {
                final ItemHomeEntity productDockItem = new ItemHomeEntity("生产出机审批", R.mipmap.ic_menu_order_manage, "APP:ERPSystem:prodShipApprove:select", HomeEntityEnum.ORDER_MANAGE);
                productDockItem.desc = "出机审批";
                itemHomeEntities.add(productDockItem);
            }
            if (permits.contains("APP:others:SalesPerformanceList:*")) {
                final ItemHomeEntity salesPerformanceItem = new ItemHomeEntity("销售业绩榜", R.mipmap.ic_menu_sale_survey, "APP:others:SalesPerformanceList:*", HomeEntityEnum.ORDER_MANAGE);
                salesPerformanceItem.desc = "销售情况";
                itemHomeEntities.add(salesPerformanceItem);
            }
            if (permits.contains("APP:others:quotationCast:*")) {
                final ItemHomeEntity castOrderItem = new ItemHomeEntity("压铸订单", R.mipmap.ic_menu_quote, "APP:others:quotationCast:*", HomeEntityEnum.ORDER_MANAGE);
                castOrderItem.desc = "压铸、报价";
                itemHomeEntities.add(castOrderItem);
            }

            //钣金管理
            if (permits.contains("APP:orderManage:sheetMetal:ScanCode:*")) {
                // One permission adds two entries. The second carries the key with a "_1" suffix,
                // so the two entries have different keys while sharing the same check.
                final ItemHomeEntity scanReportItem = new ItemHomeEntity("报工", R.mipmap.ic_menu_machine, "APP:orderManage:sheetMetal:ScanCode:*", HomeEntityEnum.ORDER_MANAGE);
                scanReportItem.desc = "扫码报工";
                itemHomeEntities.add(scanReportItem);

                final ItemHomeEntity sheetMetalItem = new ItemHomeEntity("钣金管理", R.mipmap.ic_menu_power_manage, "APP:orderManage:sheetMetal:ScanCode:*_1", HomeEntityEnum.ORDER_MANAGE);
                sheetMetalItem.desc = "钣金管理";
                itemHomeEntities.add(sheetMetalItem);
            }


            if (!ListUtils.isEmpty(itemHomeEntities)) {
                HomeEntity homeEntity = new HomeEntity();
                homeEntity.datas = itemHomeEntities;
                homeEntity.title = "订单管理";
                homeEntity.type = HomeEntityEnum.ORDER_MANAGE;
                list.add(homeEntity);
            }
        }

        //排产管理
        {
            List<ItemHomeEntity> itemHomeEntities = new ArrayList<>();
            // The scheduling group has a single entry, so it appears only with this permission.
            if (permits.contains("APP:rankingSystem:scheduSystem:*")) {
                final ItemHomeEntity orderItem = new ItemHomeEntity(context.getString(R.string.order_progress), R.mipmap.ic_menu_machine, "APP:rankingSystem:scheduSystem:*", HomeEntityEnum.SCHEDULING);
                itemHomeEntities.add(orderItem);
                orderItem.desc = "订单进度、合同明细";
            }
            if (!ListUtils.isEmpty(itemHomeEntities)) {
                HomeEntity homeEntity = new HomeEntity();
                homeEntity.datas = itemHomeEntities;
                homeEntity.title = "排产管理";
                homeEntity.type = HomeEntityEnum.SCHEDULING;
                list.add(homeEntity);
            }
        }


        //资料管理
        {
            List<ItemHomeEntity> itemHomeEntities = new ArrayList<>();
            // Same title and type as the second group of the logged-out default menu, so this
            // group replaces it once permissions load.
            if (permits.contains("APP:enterpriseBase:database:*")) {
                final ItemHomeEntity businessUsItem = new ItemHomeEntity(context.getString(R.string.company_data_query), R.mipmap.ic_menu_database, "APP:enterpriseBase:database:*", HomeEntityEnum.COMPANY_KNOWLEDGE);
                businessUsItem.desc = context.getString(R.string.company_introduce);
                itemHomeEntities.add(businessUsItem);
            }
            if (permits.contains("APP:enterpriseBase:enterpriseAI:*")) {
                final ItemHomeEntity aiItem = new ItemHomeEntity(context.getString(R.string.ai_chat), R.mipmap.ic_menu_ai_question, "APP:enterpriseBase:enterpriseAI:*", HomeEntityEnum.COMPANY_KNOWLEDGE);
                aiItem.desc = "快捷的AI问答工具";
                itemHomeEntities.add(aiItem);
            }
            if (!ListUtils.isEmpty(itemHomeEntities)) {
                HomeEntity homeEntity = new HomeEntity();
                homeEntity.datas = itemHomeEntities;
                homeEntity.title = "资料管理";
                homeEntity.type = HomeEntityEnum.COMPANY_KNOWLEDGE;
                list.add(homeEntity);
            }
        }

        //财务中心
        {
            List<ItemHomeEntity> itemHomeEntities = new ArrayList<>();
            // Both finance entries depend on the financialBoard permission. This entry carries the
            // key "APP:others:localgraphicReport:*", which is never checked itself. Both entries
            // appear together or not at all.
            if (permits.contains("APP:others:financialBoard:*")) {
                final ItemHomeEntity graphicReportItem = new ItemHomeEntity("图解财报", R.mipmap.ic_menu_graphic_financial, "APP:others:localgraphicReport:*", HomeEntityEnum.FINANCE_CENTER);
                graphicReportItem.desc = "图解财报";
                itemHomeEntities.add(graphicReportItem);
            }
            if (permits.contains("APP:others:financialBoard:*")) {
                final ItemHomeEntity financeItem = new ItemHomeEntity(context.getString(R.string.order_money), R.mipmap.ic_menu_finance, "APP:others:financialBoard:*", HomeEntityEnum.FINANCE_CENTER);
                financeItem.desc = "现金流、损益表";
                itemHomeEntities.add(financeItem);
            }
            if (!ListUtils.isEmpty(itemHomeEntities)) {
                HomeEntity homeEntity = new HomeEntity();
                homeEntity.datas = itemHomeEntities;
                homeEntity.title = "财务中心";
                homeEntity.type = HomeEntityEnum.FINANCE_CENTER;
                list.add(homeEntity);
            }
        }

        //工作管理
        {
            List<ItemHomeEntity> itemHomeEntities = new ArrayList<>();
            if (permits.contains("APP:workManage:workSummary:*")) {
                final ItemHomeEntity workSummary = new ItemHomeEntity(context.getString(R.string.work_summary), R.mipmap.ic_menu_work_manage, "APP:workManage:workSummary:*", HomeEntityEnum.Work_SUMMARY);
                // Badge counts are read from BadgeNumberManager only when the menu is built. They
                // change on screen only when buildHomeEntities runs again, from cache or network.
                workSummary.badgeCount = BadgeNumberManager.getInstance().getType1To4Count();
                itemHomeEntities.add(workSummary);
                workSummary.desc = "写日报";
            }
            if (permits.contains("APP:workManage:objectivesManage:*")) {
                final ItemHomeEntity objectivesItem = new ItemHomeEntity(context.getString(R.string.go_well), R.mipmap.ic_menu_work_manage, "APP:workManage:objectivesManage:*", HomeEntityEnum.Work_SUMMARY);
                objectivesItem.desc = "定目标、做规划";
                // Reads a different BadgeNumberManager counter than the work summary entry.
                objectivesItem.badgeCount = BadgeNumberManager.getInstance().getType7Count();
                itemHomeEntities.add(objectivesItem);
            }

            if (!ListUtils.isEmpty(itemHomeEntities)) {
                HomeEntity homeEntity = new HomeEntity();
                homeEntity.datas = itemHomeEntities;
                homeEntity.title = "工作管理";
                homeEntity.type = HomeEntityEnum.Work_SUMMARY;
                list.add(homeEntity);
            }

        }

        //深圳厂区
        {
            List<ItemHomeEntity> itemHomeEntities = new ArrayList<>();
            if (permits.contains("APP:shenzhenFactory:manageProvisions:*")) {
                final ItemHomeEntity provisionsItem = new ItemHomeEntity(context.getString(R.string.regular_requirement), R.mipmap.ic_menu_regulation, "APP:shenzhenFactory:manageProvisions:*", HomeEntityEnum.SHENZHEN);
                provisionsItem.desc = context.getString(R.string.regular_requirement2);
                itemHomeEntities.add(provisionsItem);
            }
            if (permits.contains("APP:shenzhenFactory:visitLog:*")) {
                final ItemHomeEntity visitorItem = new ItemHomeEntity(context.getString(R.string.visitor_registration), R.mipmap.ic_menu_clock, "APP:shenzhenFactory:visitLog:*", HomeEntityEnum.SHENZHEN);
                visitorItem.desc = "报备客人给保安";
                itemHomeEntities.add(visitorItem);
            }
            if (permits.contains("APP:shenzhenFactory:wage:*")) {
                final ItemHomeEntity wageItem = new ItemHomeEntity(context.getString(R.string.order_manage), R.mipmap.ic_menu_wages, "APP:shenzhenFactory:wage:*", HomeEntityEnum.SHENZHEN);
                wageItem.desc = context.getString(R.string.order_manage2);
                // Wage entry badge, read at build time like the others.
                wageItem.badgeCount = BadgeNumberManager.getInstance().getType5Count();
                itemHomeEntities.add(wageItem);
            }

            if (permits.contains("APP:shenzhenFactory:attendance:*")) {
                final ItemHomeEntity attendanceItem = new ItemHomeEntity(context.getString(R.string.attendance), R.mipmap.ic_menu_attendance, "APP:shenzhenFactory:attendance:*", HomeEntityEnum.SHENZHEN);
                attendanceItem.desc = context.getString(R.string.attendance2);
                // Attendance entry badge, again fixed until the next rebuild.
                attendanceItem.badgeCount = BadgeNumberManager.getInstance().getType6Count();
                itemHomeEntities.add(attendanceItem);
            }

            if (permits.contains("APP:shenzhenFactory:punchKanban:*")) {
                final ItemHomeEntity punchBoardItem = new ItemHomeEntity(context.getString(R.string.order_time), R.mipmap.ic_menu_kanban, "APP:shenzhenFactory:punchKanban:*", HomeEntityEnum.SHENZHEN);
                punchBoardItem.desc = context.getString(R.string.order_time2);
                itemHomeEntities.add(punchBoardItem);
            }

            // The key contains literal "*" characters, so only an entry holding exactly
            // "APP:logisticsSystem:*:*" (or a longer string containing it) passes.
            if (permits.contains("APP:logisticsSystem:*:*")) {
                final ItemHomeEntity logisticsItem = new ItemHomeEntity(context.getString(R.string.canyin), R.mipmap.ic_canyin, "APP:logisticsSystem:*:*", HomeEntityEnum.SHENZHEN);
                logisticsItem.desc = "宿舍、餐厅管理";
                itemHomeEntities.add(logisticsItem);
            }

            if (!ListUtils.isEmpty(itemHomeEntities)) {
                HomeEntity homeEntity = new HomeEntity();
                homeEntity.datas = itemHomeEntities;
                homeEntity.title = "深圳厂区";
                homeEntity.type = HomeEntityEnum.SHENZHEN;
                list.add(homeEntity);
            }

        }

        //其他
        {
            List<ItemHomeEntity> itemHomeEntities = new ArrayList<>();
            if (permits.contains("APP:others:clark:*")) {
                final ItemHomeEntity clerkItem = new ItemHomeEntity(context.getString(R.string.clerk), R.mipmap.ic_menu_javascript, "APP:others:clark:*", HomeEntityEnum.OTHER);
                clerkItem.desc = "在线脚本操作";
                itemHomeEntities.add(clerkItem);
            }

            if (permits.contains("APP:others:camera:app")) {
                final ItemHomeEntity cameraItem = new ItemHomeEntity(context.getString(R.string.camera), R.mipmap.ic_menu_camera, "APP:others:camera:app", HomeEntityEnum.OTHER);
                cameraItem.desc = "摄像头";
                itemHomeEntities.add(cameraItem);
            }

            if (permits.contains("APP:others:inventory:*")) {
                final ItemHomeEntity stockItem = new ItemHomeEntity(context.getString(R.string.stock), R.mipmap.ic_menu_kucun, "APP:others:inventory:*", HomeEntityEnum.OTHER);
                stockItem.desc = "库存";
                itemHomeEntities.add(stockItem);
            }

            if (permits.contains("APP:others:backgroundLogin:*")) {
                final ItemHomeEntity managementItem = new ItemHomeEntity(context.getString(R.string.management_system), R.mipmap.ic_menu_management, "APP:others:backgroundLogin:*", HomeEntityEnum.OTHER);
                managementItem.desc = "管理系统";
                itemHomeEntities.add(managementItem);
            }
            // The same literal match applies: the stored permit must contain
            // "APP:GuanYuanSystem:*:*" as written.
            if (permits.contains("APP:GuanYuanSystem:*:*")) {
                final ItemHomeEntity guanYuanItem = new ItemHomeEntity("观远数据", R.mipmap.ic_menu_finance, "APP:GuanYuanSystem:*:*", HomeEntityEnum.OTHER);
                guanYuanItem.desc = "让业务用起来";
                itemHomeEntities.add(guanYuanItem);
            }


            if (!ListUtils.isEmpty(itemHomeEntities)) {
                HomeEntity homeEntity = new HomeEntity();
                // This is the only group whose title comes from a string resource rather than a
                // literal.
                homeEntity.title = context.getString(R.string.other_system);
                homeEntity.datas = itemHomeEntities;
                homeEntity.type = HomeEntityEnum.OTHER;
                list.add(homeEntity);
            }
        }

        //系统统计
        {
            List<ItemHomeEntity> itemHomeEntities = new ArrayList<>();
            // This key has no ":*" suffix, so it also passes for any longer permit that begins
            // with it.
            if (permits.contains("APP:person:ranking")) {
                final ItemHomeEntity loginRecordItem = new ItemHomeEntity("登录记录", R.mipmap.ic_menu_login_list, "APP:person:ranking", HomeEntityEnum.SYSTEM_STATISTICS);
                itemHomeEntities.add(loginRecordItem);
                loginRecordItem.desc = "登录统计";
            }

            if (!ListUtils.isEmpty(itemHomeEntities)) {
                HomeEntity homeEntity = new HomeEntity();
                homeEntity.datas = itemHomeEntities;
                homeEntity.title = "系统统计";
                homeEntity.type = HomeEntityEnum.SYSTEM_STATISTICS;
                list.add(homeEntity);
            }
        }


        // The built list is dropped if no view is attached. On a FIRST load with a cache hit and a
        // changed network result, the view receives two TAG_PERMISSION results in a row: the
        // cached menu, then the network one.
        if (getView() != null) {
            final ApiResponse<List<HomeEntity>> response = new ApiResponse<>(TAG_PERMISSION);
            response.data = list;
            getView().onSuccess(response);
        }
    }
}
