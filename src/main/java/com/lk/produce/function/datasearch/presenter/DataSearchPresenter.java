package com.lk.produce.function.datasearch.presenter;

import com.example.mvpcore.BasePresenter;
import com.lk.produce.core.http.BaseResp;
import com.lk.produce.core.http.BusCallback;
import com.lk.produce.core.http.HttpConstants;
import com.lk.produce.function.datasearch.entity.DataSearchEntity;
import com.lk.produce.function.datasearch.entity.DataSearchSelectParams;
import com.lk.produce.function.datasearch.entity.DeteleParams;
import com.lk.produce.function.datasearch.entity.FlushPptParams;
import com.lk.produce.function.datasearch.entity.PptEntity;
import com.lk.produce.function.datasearch.entity.PptParams;
import com.lk.produce.function.datasearch.entity.SearchKeyWordEntity;

import cache.CacheManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import event.ApiResponse;

import model.DownloadProgress;
import model.HttpResponse;

import app.common2.JsonUtils;

import network.HttpClient;

public class DataSearchPresenter extends BasePresenter {
    /**
     * Builds the history from the download cache only, with no network call. Finished tasks come
     * first, then unfinished ones. Payloads that are not ListDTO are skipped. Nothing is
     * de-duplicated, so a payload found in both lists appears twice. With both caches empty, the
     * view still gets an entity with an empty list.
     */
    public void loadLocalSearchHistory(){
        DataSearchEntity entity = new DataSearchEntity();
        List<DataSearchEntity.ListDTO>list = new ArrayList<>();
        List<DownloadProgress> reads = CacheManager.getInstance().getFinishedTasks();
        for(DownloadProgress item : reads) {
            Serializable serializable = item.payload;
            if (serializable instanceof  DataSearchEntity.ListDTO) {
                DataSearchEntity.ListDTO dto = (DataSearchEntity.ListDTO)serializable;
                list.add(dto);
            }
        }
        List<DownloadProgress> tasks=  CacheManager.getInstance().getUnfinishedTasks();
        for(DownloadProgress item : tasks) {
            Serializable serializable = item.payload;
            if (serializable instanceof  DataSearchEntity.ListDTO) {
                DataSearchEntity.ListDTO dto = (DataSearchEntity.ListDTO)serializable;
                list.add(dto);
            }
        }
        entity.list = list;
        entity.isCache = true;
        if (getView() != null){
            getView().onSuccess(entity);
        }
    }


    public void deleteKeyword(DeteleParams params){
        HttpClient.post(HttpConstants.BASE_URL+"sysFileSearchLog/deleteSysFileSearchLogByKeyWord")
                .tag(getTag())
                .upJson(JsonUtils.toJson(params))
                .execute(new BusCallback<BaseResp<Boolean>>() {
                    @Override
                    public void onBusinessSuccess(

                            final HttpResponse<BaseResp<Boolean>> response, final Boolean cache) {
                        super.onBusinessSuccess(response, cache);

                        if (getView() != null) {
                            // Deletion is reported through onSuccess as a message, not through
                            // handleMessage. No finish or error message is sent for this request.
                            ApiResponse apiResponse = new ApiResponse("keyword-delete-success");
                            getView().onSuccess(apiResponse);
                        }
                    }

                });
    }

    public void searchKeyWords(DataSearchSelectParams params){
        HttpClient.post(HttpConstants.BASE_URL+"sysFileSearchLog/querySysFileSearchLogWchat")
                .tag(getTag())
                .upJson(JsonUtils.toJson(params))
                .execute(new BusCallback<BaseResp<SearchKeyWordEntity>>() {
                    @Override
                    public void onBusinessSuccess(

                            final HttpResponse<BaseResp<SearchKeyWordEntity>> response, final Boolean cache) {
                        super.onBusinessSuccess(response, cache);

                        if (getView() != null) {
                            getView().onSuccess(response.body().data);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (getView() != null) {
                            // This message is sent from onFinish and is separate from the data
                            // that onBusinessSuccess delivers.
                            ApiResponse response = new ApiResponse("result-search-finish");
                            getView().handleMessage(response);
                        }
                    }
                });
    }

    public void flushQrCode(FlushPptParams params){
        HttpClient.post(HttpConstants.BASE_URL+"qr/flushQrCode")
                .tag(getTag())
                .upJson(JsonUtils.toJson(params))
                .execute(new BusCallback<BaseResp<Boolean>>() {
                    @Override
                    public void onBusinessSuccess(

                            final HttpResponse<BaseResp<Boolean>> response, final Boolean cache) {
                        super.onBusinessSuccess(response, cache);

                        if (getView() != null) {
                            // This uses the same endpoint as
                            // DetailDataSearchPresenter.refreshQrCode, but here the message goes
                            // to onSuccess rather than handleMessage.
                            ApiResponse response1 = new ApiResponse("flush-code-finish");
                            getView().onSuccess(response1);
                        }
                    }

                });
    }


    public void queryQrCodes(PptParams params){
        HttpClient.post(HttpConstants.BASE_URL+"qr/queryQrCodes")
                .tag(getTag())
                .upJson(JsonUtils.toJson(params))
                .execute(new BusCallback<BaseResp<PptEntity>>() {
                    @Override
                    public void onBusinessSuccess(

                            final HttpResponse<BaseResp<PptEntity>> response, final Boolean cache) {
                        super.onBusinessSuccess(response, cache);

                        if (getView() != null) {
                            getView().onSuccess(response.body().data);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Only the base behaviour runs on finish. No message is sent to the view.
                        super.onFinish();
                    }
                });
    }

}
