/*
 * Handles a reply listing module entities and pairs them with the logged-in user's DpEntity
 * permissions before reporting to a DataSearchPresenter's view. Success sends "file-grade-success"
 * with the permission list as payload. Failure sends "file-grade-fail" through onError. onFinish
 * then sends "file-grade-finish" in either case.
 */
package com.lk.produce.function.datasearch.presenter;

import com.lk.produce.core.http.BaseResp;
import com.lk.produce.core.http.BusCallback;
import com.lk.produce.core.userInfo.LoginHelper;
import com.lk.produce.home.entity.DpEntity;
import com.lk.produce.home.entity.ModuleEntity;

import java.util.ArrayList;
import java.util.List;

import app.common2.ListUtils;

import mvp.ApiResponse;

import com.lzy.okgo.model.Response;

class FileGradeCallback extends BusCallback<BaseResp<List<ModuleEntity>>> {
    /**
     * The presenter is held so that each callback can reach whatever view is attached when the
     * reply arrives.
     */
    private final DataSearchPresenter presenter;

    public FileGradeCallback(DataSearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onBusinessSuccess(

            final Response<BaseResp<List<ModuleEntity>>> response, final Boolean cache) {
        super.onBusinessSuccess(response, cache);
        List<ModuleEntity> data = response.body().data;
        List<DpEntity> dpPermission;
        // An empty or missing module list yields an empty permission list instead of the user's
        // permissions.
        if (ListUtils.isEmpty(data)){
            dpPermission = new ArrayList<>();
        }else {
            dpPermission = LoginHelper.INSTANCE.getDpPermission();
            // Each permission item is given the module whose moduleDist equals its permission
            // string. If several modules match, the last one in data is kept, and items with no
            // match are left as they were.
            for(DpEntity item : dpPermission){
                String permission = item.getPermission();
                for(ModuleEntity entity : data){
                    if (permission.equals(entity.getModuleDist())){
                        item.setModuleEntity(entity);
                    }
                }
            }
        }
        if (presenter.getView() != null) {
            ApiResponse apiResponse = new ApiResponse("file-grade-success");
            apiResponse.setPayload(dpPermission);
            presenter.getView().onSuccess(apiResponse);
        }
    }

    @Override
    public void onError(Response<BaseResp<List<ModuleEntity>>> response) {
        super.onError(response);
        if (presenter.getView() != null) {
            ApiResponse apiResponse = new ApiResponse("file-grade-fail");
            presenter.getView().onError(apiResponse);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (presenter.getView() != null) {
            ApiResponse response = new ApiResponse("file-grade-finish");
            presenter.getView().handleMessage(response);
        }
    }
}
