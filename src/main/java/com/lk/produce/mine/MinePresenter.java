/*
 * Builds a list of ItemMineEntity menu entries and hands it to the view as an ApiResponse of type
 * "permission". loadMineItems first publishes three default entries at once. Only for a logged-in
 * user does it then fetch the permission list from user/getUserRoleModule. It publishes a second,
 * fuller list built from that, or the same three defaults if the call fails. exitLogin posts the
 * logout request and reports the string "logout" on business success.
 */
package com.lk.produce.mine;

import android.content.Context;

import com.example.mvpcore.BasePresenter;
import com.lk.produce.core.http.BaseResp;
import com.lk.produce.core.http.BusCallback;
import com.lk.produce.core.http.HttpConstants;
import com.lk.produce.core.userInfo.LoginHelper;
import com.lk.produce.home.entity.PermitBean;
import com.lk.produce.login.entity.ExitLoginParams;
import com.lk.produce.mine.entity.ItemMineEntity;

import java.util.ArrayList;
import java.util.List;

import mvp.ApiResponse;

import com.lzy.okgo.model.Response;

import com.lzy.okgo.request.PostRequest;

import app.common2.BaseApp;
import app.common2.JsonUtils;

import com.lzy.okgo.OkGo;

public class MinePresenter extends BasePresenter {
    /*
    查询按钮权限
     */
    public void loadMineItems() {
        // BaseApp.instance supplies the context for every title string, both in the immediate list
        // and in the later callbacks.
        final Context context = BaseApp.instance;
        List<ItemMineEntity> defaultItems = new ArrayList<>();
        fillDefaultItems(defaultItems, context);
        // The default list reaches the view before any network call, so the view has entries even
        // when logged out or while the request runs.
        if (getView() != null) {
            ApiResponse fastResponse = new ApiResponse();
            fastResponse.data = defaultItems;
            fastResponse.setType("permission");
            getView().onSuccess(fastResponse);
        }

        // Logged-out users stop here with only the three defaults, and no loading indicator is
        // shown for them.
        if (!LoginHelper.isLogin()) {
            return;
        }

        // Filled by the success or the error callback below, then sent to the view as the second
        // list.
        final List<ItemMineEntity> items = new ArrayList<>();
        if (getView() != null) {
            getView().showLoading();
        }
        PostRequest request = OkGo.post(HttpConstants.BASE_URL + "user/getUserRoleModule")
                .tag(getTag());
        request.execute(new BusCallback<BaseResp<PermitBean>>() {
            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onBusinessSuccess(Response<BaseResp<PermitBean>> response, Boolean isCache) {
                super.onBusinessSuccess(response, isCache);
                PermitBean permitBean;
                // A missing data field is treated as an empty PermitBean, so the fixed entries
                // still appear.
                if (response.body().data == null) {
                    permitBean = new PermitBean();
                } else {
                    permitBean = response.body().data;
                }
                // Permissions are joined into one comma-separated string and checked with
                // contains. For example, a permitList of APP:person:invite and APP:other gives
                // "APP:person:invite,APP:other", which adds the invite entry but not the
                // internal-update one. A null permitList gives an empty string, so neither
                // optional entry is added.
                String permissionString =
                        permitBean.permitList != null ? String.join(",", permitBean.permitList) : "";

                //账户设置
                ItemMineEntity amendItem = new ItemMineEntity(2131165486, context.getString(2131755012), "amend");
                // The order is fixed: amend, optional invite, about, privacy, updateVersion,
                // optional internal_version_update, exit. A user with both permissions gets seven
                // entries; a user with neither gets five.
                items.add(amendItem);

                //添加邀请员工账号
                if (permissionString.contains("APP:person:invite")) {
                    ItemMineEntity inviteItem = new ItemMineEntity(2131165591, context.getString(2131755020), "APP:person:invite");
                    items.add(inviteItem);
                }
                //关于我们
                ItemMineEntity aboutItem = new ItemMineEntity(2131165273, context.getString(2131755009), "about");
                items.add(aboutItem);
                //隐私政策
                ItemMineEntity privacyItem = new ItemMineEntity(2131165667, context.getString(2131755702), "privacy");
                items.add(privacyItem);
                //版本更新
                ItemMineEntity updateItem = new ItemMineEntity(2131165855, context.getString(2131755257), "updateVersion");
                items.add(updateItem);
                //内测版本更新
                if (permissionString.contains("APP:person:innerUpdate")) {
                    // Uses the same image resource as the regular version-update entry, with its
                    // own title and key.
                    ItemMineEntity internalUpdateItem = new ItemMineEntity(2131165855, context.getString(2131755419), "internal_version_update");
                    items.add(internalUpdateItem);
                }
                //退出登录
                ItemMineEntity exitItem = new ItemMineEntity(2131165798, context.getString(2131755016), "exit");
                items.add(exitItem);

                if (getView() != null) {
                    ApiResponse apiResponse = new ApiResponse("permission");
                    apiResponse.data = items;
                    getView().onSuccess(apiResponse);
                }

            }

            @Override
            public void onError(Response<BaseResp<PermitBean>> response) {
                super.onError(response);
                // On failure the list gets the same three defaults that were published first.
                addFallbackItems(MinePresenter.this, items, context);
                if (getView() != null) {
                    ApiResponse apiResponse = new ApiResponse();
                    apiResponse.data = items;
                    apiResponse.setType("permission");
                    getView().onSuccess(apiResponse);
                }
            }
        });
    }

    /*
     * 退出登陆
     */
    public void exitLogin(ExitLoginParams params) {
        PostRequest request = OkGo.post(HttpConstants.BASE_URL + "user/exitLogin")
                .tag(getTag())
                .upJson(JsonUtils.toJson(params));
        request.execute(new BusCallback<BaseResp<Boolean>>() {
            @Override
            public void onBusinessSuccess(Response<BaseResp<Boolean>> response, Boolean isCache) {
                super.onBusinessSuccess(response, isCache);
                if (getView() != null) {
                    // The view receives the plain string "logout" rather than the Boolean data,
                    // and this request shows no loading indicator.
                    getView().onSuccess("logout");
                }
            }
        });
    }

    /**
     * Appends the amend, about and privacy entries in that order; both the immediate list and the
     * error fallback get their defaults from here.
     */
    public final void fillDefaultItems(List<ItemMineEntity> items, Context context) {
        items.add(new ItemMineEntity(2131165486, context.getString(2131755012), "amend"));
        items.add(new ItemMineEntity(2131165273, context.getString(2131755009), "about"));
        items.add(new ItemMineEntity(2131165667, context.getString(2131755702), "privacy"));
    }

    /**
     * Static helper called from the anonymous error callback; it delegates to fillDefaultItems on
     * the given presenter.
     */
    public static void addFallbackItems(MinePresenter presenter, List<ItemMineEntity> items, Context context) {
        presenter.fillDefaultItems(items, context);
    }
}
