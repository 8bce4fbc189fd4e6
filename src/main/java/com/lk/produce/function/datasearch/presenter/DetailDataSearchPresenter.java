/*
 * Sends QR-code requests for a detail screen and asks a conversion service for a PDF version of a
 * file URL. addFileUrlByCode and refreshQrCode post tagged JSON and report only success, each
 * through handleMessage with a fixed key. transformPdf returns its result either to a callback
 * supplied by the caller or to the view.
 */
package com.lk.produce.function.datasearch.presenter;

import android.net.Uri;

import com.example.mvpcore.BasePresenter;
import com.lk.produce.core.http.BaseResp;
import com.lk.produce.core.http.BusCallback;
import com.lk.produce.core.http.HttpConstants;
import com.lk.produce.function.datasearch.entity.CaptureParams;
import com.lk.produce.function.datasearch.entity.FlushPptParams;
import com.lk.produce.function.datasearch.entity.PdfTransformEntity;

import app.common2.JsonUtils;
import app.common2.UrlUtil;
import app.common2.ValueCallback2;

import mvp.ApiResponse;

import com.lzy.okgo.model.Response;

import com.lzy.okgo.OkGo;

public class DetailDataSearchPresenter extends BasePresenter {

    /**
     * The "scan-finish" message is sent only after business success; failure produces no message
     * here.
     */
    public void addFileUrlByCode(CaptureParams params){
        OkGo.<BaseResp<Boolean>>post(HttpConstants.BASE_URL+"qr/addFileUrlByCodeAndId")
                .tag(getTag())
                .upJson(JsonUtils.toJson(params))
                .execute(new BusCallback<BaseResp<Boolean>>() {
                    @Override
                    public void onBusinessSuccess(

                            final Response<BaseResp<Boolean>> response, final Boolean cache) {
                        super.onBusinessSuccess(response, cache);

                        if (getView() != null) {
                            ApiResponse apiResponse = new ApiResponse("scan-finish");
                            getView().handleMessage(apiResponse);
                        }
                    }

                });
    }

    /**
     * Converts the file at url to PDF through an untagged GET whose query carries the full URL and
     * the target name. When callBack is non-null it receives the data and the view gets no
     * message. When callBack is null, the data travels as the payload of a "transform-pdf-finish"
     * message. On error, callBack receives null so the caller learns of the failure.
     */
    public void transformPdf(String url, ValueCallback2<PdfTransformEntity> callBack){
        Uri uri = Uri.parse(url);
        String lastPathSegment = uri.getLastPathSegment();
        // Decoding before encoding keeps an already-encoded name from being encoded twice: both "a
        // b" and "a%20b" become "a%20b".
        String format = Uri.encode(Uri.decode(UrlUtil.getFileName(url)));
        // The whole URL is encoded so that its own "?", "&" and "/" characters do not split the
        // outer query string.
        String encodedUrl = Uri.encode(url);
        // The format parameter is the name UrlUtil.getFileName returns, encoded once, with ".pdf" appended.
        OkGo.<BaseResp<PdfTransformEntity>>get("https://office-converter.example:9445/openoffice?url="+encodedUrl+"&format="+format+".pdf")
                .execute(new BusCallback<BaseResp<PdfTransformEntity>>() {
                    @Override
                    public void onBusinessSuccess(

                            final Response<BaseResp<PdfTransformEntity>> response, final Boolean cache) {
                        super.onBusinessSuccess(response, cache);

                        // The view check wraps both branches, so on success callBack is invoked
                        // only while a view is attached; onError has no such check.
                        if (getView() != null) {
                            if (callBack != null){
                                callBack.invoke(response.body().data);
                            }else {
                                ApiResponse apiResponse = new ApiResponse("transform-pdf-finish");
                                apiResponse.setPayload(response.body().data);
                                getView().handleMessage(apiResponse);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseResp<PdfTransformEntity>> response) {
                        super.onError(response);
                        if (callBack != null){
                            callBack.invoke(null);
                        }
                    }
                });
    }

    /**
     * Uses the same endpoint as DataSearchPresenter.flushQrCode but reports success through
     * handleMessage rather than onSuccess.
     */
    public void refreshQrCode(FlushPptParams params){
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
                            getView().handleMessage(apiResponse);
                        }
                    }

                });
    }
}
