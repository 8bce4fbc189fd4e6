/*
 * Gathers data-search items from OkGo's local download records and runs keyword-log and QR-code
 * requests, passing each outcome to the attached view. loadLocalSearchHistory works synchronously
 * from DownloadManager. The other methods send tagged JSON POST requests and answer in BusCallback
 * subclasses. Some outcomes reach onSuccess as raw data and others as an ApiResponse with a string
 * key, so the view's onSuccess has to handle both shapes. The view is checked for null before each
 * call because a reply can arrive after the view has left.
 */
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

import com.lzy.okgo.db.DownloadManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mvp.ApiResponse;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import app.common2.JsonUtils;

import com.lzy.okgo.OkGo;

public class DataSearchPresenter extends BasePresenter {
    /**
     * Builds a cached search result from download records. Each Progress whose extra1 holds a
     * DataSearchEntity.ListDTO contributes that item, finished downloads first and then those
     * still downloading. For example, two finished records with ListDTO extras, one finished
     * record with another extra, and one downloading ListDTO record give a list of three, with the
     * two finished items first. When no records match, the view still receives an entity with an
     * empty list.
     */
    public void loadLocalSearchHistory(){
        DataSearchEntity entity = new DataSearchEntity();
        List<DataSearchEntity.ListDTO>list = new ArrayList<>();
        List<Progress> finished = DownloadManager.getInstance().getFinished();
        for(Progress item : finished) {
            Serializable serializable = item.extra1;
            // The instanceof check skips records whose extra1 is null or of another type, so
            // downloads without a ListDTO extra do not appear in the list.
            if (serializable instanceof  DataSearchEntity.ListDTO) {
                DataSearchEntity.ListDTO dto = (DataSearchEntity.ListDTO)serializable;
                list.add(dto);
            }
        }
        List<Progress> downloading=  DownloadManager.getInstance().getDownloading();
        for(Progress item : downloading) {
            Serializable serializable = item.extra1;
            if (serializable instanceof  DataSearchEntity.ListDTO) {
                DataSearchEntity.ListDTO dto = (DataSearchEntity.ListDTO)serializable;
                list.add(dto);
            }
        }
        entity.list = list;
        // isCache marks the entity as built from local records rather than from a server reply.
        entity.isCache = true;
        if (getView() != null){
            getView().onSuccess(entity);
        }
    }


    /**
     * Only success is reported, as an ApiResponse with the "keyword-delete-success" key sent
     * through onSuccess. This class sends the view nothing on failure and has no onFinish message.
     */
    public void deleteKeyword(DeteleParams params){
        OkGo.<BaseResp<Boolean>>post(HttpConstants.BASE_URL+"sysFileSearchLog/deleteSysFileSearchLogByKeyWord")
                .tag(getTag())
                .upJson(JsonUtils.toJson(params))
                .execute(new BusCallback<BaseResp<Boolean>>() {
                    @Override
                    public void onBusinessSuccess(

                            final Response<BaseResp<Boolean>> response, final Boolean cache) {
                        super.onBusinessSuccess(response, cache);

                        if (getView() != null) {
                            ApiResponse apiResponse = new ApiResponse("keyword-delete-success");
                            getView().onSuccess(apiResponse);
                        }
                    }

                });
    }

    /**
     * Delivers the keyword-log data through onSuccess. Afterwards, onFinish sends
     * "result-search-finish" through handleMessage whether or not the request succeeded.
     */
    public void searchKeyWords(DataSearchSelectParams params){
        OkGo.<BaseResp<SearchKeyWordEntity>>post(HttpConstants.BASE_URL+"sysFileSearchLog/querySysFileSearchLogWchat")
                .tag(getTag())
                .upJson(JsonUtils.toJson(params))
                .execute(new BusCallback<BaseResp<SearchKeyWordEntity>>() {
                    @Override
                    public void onBusinessSuccess(

                            final Response<BaseResp<SearchKeyWordEntity>> response, final Boolean cache) {
                        super.onBusinessSuccess(response, cache);

                        if (getView() != null) {
                            getView().onSuccess(response.body().data);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (getView() != null) {
                            ApiResponse response = new ApiResponse("result-search-finish");
                            getView().handleMessage(response);
                        }
                    }
                });
    }

    /**
     * Reports success through onSuccess with the "flush-code-finish" key.
     * DetailDataSearchPresenter.refreshQrCode posts to the same endpoint but sends that key
     * through handleMessage instead.
     */
    public void flushQrCode(FlushPptParams params){
        OkGo.<BaseResp<Boolean>>post(HttpConstants.BASE_URL+"qr/flushQrCode")
                .tag(getTag())
                .upJson(JsonUtils.toJson(params))
                .execute(new BusCallback<BaseResp<Boolean>>() {
                    @Override
                    public void onBusinessSuccess(

                            final Response<BaseResp<Boolean>> response, final Boolean cache) {
                        super.onBusinessSuccess(response, cache);

                        if (getView() != null) {
                            ApiResponse apiResponse = new ApiResponse("flush-code-finish");
                            getView().onSuccess(apiResponse);
                        }
                    }

                });
    }


    /**
     * Delivers the PptEntity data through onSuccess. Its onFinish only calls the base method, so
     * no completion message reaches the view.
     */
    public void queryQrCodes(PptParams params){
        OkGo.<BaseResp<PptEntity>>post(HttpConstants.BASE_URL+"qr/queryQrCodes")
                .tag(getTag())
                .upJson(JsonUtils.toJson(params))
                .execute(new BusCallback<BaseResp<PptEntity>>() {
                    @Override
                    public void onBusinessSuccess(

                            final Response<BaseResp<PptEntity>> response, final Boolean cache) {
                        super.onBusinessSuccess(response, cache);

                        if (getView() != null) {
                            getView().onSuccess(response.body().data);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

}
