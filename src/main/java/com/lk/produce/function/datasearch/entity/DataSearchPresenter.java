/*
 * Presenter that sends JSON POST requests through OkGo, each tagged with getTag(), and hands the
 * results to the attached view. It covers document search, two QR-code requests, loading and
 * deleting search keywords, and matching company modules to the user's permission list;
 * getDataFromLocal instead builds search results from stored download records. Before each call to
 * the view it checks getView() for null, so a response that arrives after the view is gone is not
 * delivered. Results reach onSuccess either as response data or as an ApiResponse whose string key
 * tells the view which operation ended; failures go to onError and end-of-request notices to
 * handleMessage.
 */
package com.lk.produce.function.datasearch.entity;

import com.example.mvpcore.BasePresenter;
import com.lk.produce.core.http.BaseResp;
import com.lk.produce.core.http.BusCallback;
import com.lk.produce.core.userInfo.LoginHelper;
import com.lk.produce.home.entity.DpEntity;
import com.lk.produce.home.entity.ModuleEntity;
import mvp.ApiResponse;

import app.common2.JsonUtils;
import app.common2.ListUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.PostRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * description:数据搜索presenter层
 */
public class DataSearchPresenter extends BasePresenter {
    /**
     * The loading indicator is shown here and hidden in onFinish only when isShowLoading is true,
     * so passing false keeps the whole request silent.
     */
    public void getDataSearch(DataSearchParams dataSearchParams, final boolean isShowLoading) {
        if (getView() != null && isShowLoading) {
            getView().showLoading();
        }
        // 从网络获取
        ((PostRequest) OkGo.<BaseResp<DataSearchEntity>>post("https://api.example/resource-alios/es/querySearchDoc")
                .tag(getTag())
                .upJson(JsonUtils.toJson(dataSearchParams)))
                .execute(
                        new BusCallback<BaseResp<DataSearchEntity>>() {
                            @Override
                            public void onBusinessSuccess(com.lzy.okgo.model.Response<BaseResp<DataSearchEntity>> response, Boolean isCache) {
                                super.onBusinessSuccess(response, isCache);


                                if (getView() != null) {
                                    BaseResp<DataSearchEntity> baseResp = response.body();
                                    // Null data is replaced with an entity holding an empty list;
                                    // the new entity's other fields keep their defaults.
                                    if (baseResp.data == null) {
                                        DataSearchEntity searchEntity = new DataSearchEntity();
                                        List<DataSearchEntity.ListDTO> list=new ArrayList<DataSearchEntity.ListDTO>();
                                       searchEntity.list = list;
                                        baseResp.data=searchEntity;
                                    }


                                    getView().onSuccess(response.body().data);


                                }
                            }

                            @Override
                            public void onError(com.lzy.okgo.model.Response<BaseResp<DataSearchEntity>> response) {
                                super.onError(response);
                                if (getView() != null) {
                                    // The view gets an ApiResponse keyed result-search-fail
                                    // instead of the raw response.
                                    ApiResponse message = new ApiResponse("result-search-fail");
                                    getView().onError(message);
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // Per OkGo, onFinish runs after success or error; it sends
                                // result-search-finish through handleMessage before the loading
                                // indicator is hidden.
                                if (getView() != null) {
                                    ApiResponse message = new ApiResponse("result-search-finish");
                                    getView().handleMessage(message);
                                }
                                if (getView() != null && isShowLoading) {
                                    getView().hideLoading();
                                }
                            }
                        }
                );
    }

    /**
     * Builds a result from cached entries only. Entries whose extra1 is not a ListDTO, including null
     * ones, are skipped. An empty cache yields an empty list, never null. isCache marks the result
     * as coming from the cache.
     */
    public void getDataFromLocal() {
        DataSearchEntity dataSearchEntity = new DataSearchEntity();
        List<DataSearchEntity.ListDTO> listDTOS = new ArrayList<>();
        // Walks every record held by OkGo's DownloadManager; a search result can travel with a
        // record in its extra1 field.
        for (Progress progress : DownloadManager.getInstance().getAll()) {
            Serializable itemData = progress.extra1;
            if (itemData instanceof DataSearchEntity.ListDTO) {
                listDTOS.add((DataSearchEntity.ListDTO) itemData);
            }

        }
        dataSearchEntity.list = listDTOS;
        dataSearchEntity.isCache = true;
        if (getView() != null) {
            getView().onSuccess(dataSearchEntity);
        }
    }


    /**
     * Only success is overridden: the view gets an ApiResponse keyed flush-code-finish, and the
     * Boolean in the body is not read. Errors get only BusCallback's own handling.
     */
    public void getflushppt(FlushPptParams flushPptParams) {
        ((PostRequest) OkGo.<BaseResp<Boolean>>post("https://api.example/resource-alios/qr/flushQrCode")
                .tag(getTag())
                .upJson(JsonUtils.toJson(flushPptParams)))
                .execute(
                        new BusCallback<BaseResp<Boolean>>() {
                            @Override
                            public void onBusinessSuccess(com.lzy.okgo.model.Response<BaseResp<Boolean>> response, Boolean isCache) {
                                super.onBusinessSuccess(response, isCache);
                                if (getView() != null) {
                                    ApiResponse message = new ApiResponse("flush-code-finish");
                                    getView().onSuccess(message);

                                }

                            }
                        }
                );
    }

    public void getppt(PptParams pptParams) {
        ((PostRequest) OkGo.<BaseResp<PptEntity>>post("https://api.example/resource-alios/qr/queryQrCodes")
                .tag(getTag())
                .upJson(JsonUtils.toJson(pptParams)))
                .execute(
                        new BusCallback<BaseResp<PptEntity>>() {
                            @Override
                            public void onBusinessSuccess(com.lzy.okgo.model.Response<BaseResp<PptEntity>> response, Boolean isCache) {
                                super.onBusinessSuccess(response, isCache);
                                if (getView() != null) {
                                    // Unlike getDataSearch, no empty substitute is built here when
                                    // data is null.
                                    getView().onSuccess(response.body().data);

                                }

                            }

                            @Override
                            public void onFinish() {
                                // Calls through only; no notice reaches the view when this request
                                // ends.
                                super.onFinish();

                            }
                        }
                );
    }

    /**
     * Sends the SearchKeyWordEntity data to onSuccess and, on finish, the same
     * result-search-finish key that getDataSearch uses, so that key alone does not tell the view
     * which of the two requests ended.
     */
    public void getdatasearchselect(DataSearchSelectParams dataSearchSelectParams) {
        ((PostRequest) OkGo.<BaseResp<SearchKeyWordEntity>>post("https://api.example/resource-alios/sysFileSearchLog/querySysFileSearchLogWchat")
                .tag(getTag())
                .upJson(JsonUtils.toJson(dataSearchSelectParams)))
                .execute(
                        new BusCallback<BaseResp<SearchKeyWordEntity>>() {
                            @Override
                            public void onBusinessSuccess(com.lzy.okgo.model.Response<BaseResp<SearchKeyWordEntity>> response, Boolean isCache) {
                                super.onBusinessSuccess(response, isCache);
                                if (getView() != null) {
                                    getView().onSuccess(response.body().data);

                                }

                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                if (getView() != null) {
                                    ApiResponse message = new ApiResponse("result-search-finish");
                                    getView().handleMessage(message);

                                }
                            }
                        }
                );
    }

    /**
     * Success reports keyword-delete-success without reading the Boolean body, so any business
     * success counts as deleted.
     */
    public void getLK_data_delete(DeteleParams deteleParams) {
        ((PostRequest) OkGo.<BaseResp<Boolean>>post("https://api.example/resource-alios/sysFileSearchLog/deleteSysFileSearchLogByKeyWord")
                .tag(getTag())
                .upJson(JsonUtils.toJson(deteleParams)))
                .execute(
                        new BusCallback<BaseResp<Boolean>>() {
                            @Override
                            public void onBusinessSuccess(com.lzy.okgo.model.Response<BaseResp<Boolean>> response, Boolean isCache) {
                                super.onBusinessSuccess(response, isCache);
                                if (getView() != null) {
                                    ApiResponse message = new ApiResponse("keyword-delete-success");
                                    getView().onSuccess(message);

                                }

                            }
                        }
                );
    }

    /**
     * The JSON body pairs the key companyId with LoginHelper's current company id; the result
     * merges returned modules into LoginHelper's permission list.
     */
    public void getDpPermit() {
        ((PostRequest) OkGo.<BaseResp<List<ModuleEntity>>>post("https://api.example/resource-alios/company/queryModuleByCompanyId")
                .tag(getTag())
                .upJson(u.b("companyId", LoginHelper.INSTANCE.getCompanyId())))
                .execute(
                        new BusCallback<BaseResp<List<ModuleEntity>>>() {
                            @Override
                            public void onBusinessSuccess(com.lzy.okgo.model.Response<BaseResp<List<ModuleEntity>>> response, Boolean isCache) {
                                super.onBusinessSuccess(response, isCache);

                                List<ModuleEntity> data = response.body().data;
                                List<DpEntity> dpPermission = null;
                                // When ListUtils.isEmpty(data) holds, the view gets a new empty list. Otherwise
                                // the permission list stored in LoginHelper is updated in place
                                // and sent.
                                if (ListUtils.isEmpty(data)) {
                                    dpPermission = new ArrayList<DpEntity>();

                                } else {
                                    dpPermission = LoginHelper.INSTANCE.getDpPermission();
                                    // Each permission item takes every module whose getModuleDist
                                    // equals its permission string; with several matches the last
                                    // one in data wins, and unmatched items keep their earlier
                                    // module. Example: items A and B with modules for B and C
                                    // leave only B updated.
                                    for (DpEntity item : dpPermission) {
                                        String permission = item.getPermission();
                                        for (ModuleEntity module : data) {
                                            if (permission.equals(module.getModuleDist())) {
                                                item.setModuleEntity(module);
                                            }
                                        }
                                    }
                                }

                                // The merge above runs even when the view is gone, so
                                // LoginHelper's list is still updated; only the delivery is
                                // skipped.
                                if (getView() != null) {
                                    ApiResponse message = new ApiResponse("file-grade-success");
                                    // The list travels in message.data under the key
                                    // file-grade-success.
                                    message.data = dpPermission;
                                    getView().onSuccess(message);
                                }
                            }

                            @Override
                            public void onError(com.lzy.okgo.model.Response<BaseResp<List<ModuleEntity>>> response) {
                                super.onError(response);
                                if (getView() != null) {
                                    // The view gets the fixed key file-grade-fail, not the raw
                                    // response.
                                    ApiResponse message = new ApiResponse("file-grade-fail");
                                    getView().onError(message);
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                if (getView() != null) {
                                    // Sent to handleMessage after success or failure, so the view
                                    // can finish its work in either case.
                                    ApiResponse message = new ApiResponse("file-grade-finish");
                                    getView().handleMessage(message);
                                }
                            }
                        }
                );
    }
}
