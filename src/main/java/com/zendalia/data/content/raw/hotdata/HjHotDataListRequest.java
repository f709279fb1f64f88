/*
 * Builds and runs one page request for a hot content list, where type picks a matching HTTP task
 * and response parser: 0 gives the strategy pair, 1 the news pair, 2 the video pair, and any other
 * value falls back to strategy. createRequest and createParser supply these to the ContentRequest
 * base. The outcome then arrives at onResponse, onErrorResponse or onFailure, and each of these
 * makes at most one listener call. Nothing is parsed or reported until setListener has stored a
 * non-null listener.
 */
package com.zendalia.data.content.raw.hotdata;

import android.content.Context;

import com.zendalia.data.content.raw.ContentRequest;
import com.zendalia.data.content.raw.HjErrorResponseModel;
import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.content.raw.listener.IHjRequestItemListListener;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.util.ErrorCodes;

import org.apache.http.HttpResponse;

/**
 * @Description: 热门内容列表请求类
 */
public class HjHotDataListRequest extends ContentRequest<HjHotDataListResult> {

    private Context appContext = null;
    private IHjRequestItemListListener<HjHotDataListItem> listener = null;
    private int type;
    private int pageIndex;
    private int pageSize;

    /**
     * @param type      0=攻略；
     *                  1=新鲜事;
     *                  2=视频；
     */
    public HjHotDataListRequest(Context context, int type, int pageIndex,
                                int pageSize) {
        // Keeps only the application context, so the request holds no reference to the short-lived
        // context that was passed in.
        appContext = context.getApplicationContext();
        this.type = type;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    protected HttpTask createRequest() {
        HttpTask task;
        switch (type) {
            case 0:
                // The tasks take pageSize before pageIndex, the reverse of this class's
                // constructor, so keep the order when adding a type.
                task = new HjHotStrategyListTask(appContext, pageSize, pageIndex);
                break;
            case 1:
                task = new HjHotNewsListTask(appContext, pageSize, pageIndex);
                break;
            case 2:
                task = new HjHotVideoListTask(appContext, pageSize, pageIndex);
                break;
            // Unknown types use the strategy task, matching the default in createParser so task
            // and parser stay paired; change both switches together.
            default:
                task = new HjHotStrategyListTask(appContext, pageSize, pageIndex);
                break;

        }
        return task;
    }

    public void setListener(IHjRequestItemListListener<HjHotDataListItem> newListener) {
        this.listener = newListener;
    }

    @Override
    public void onResponse(HttpResponse response) {
        if (listener != null) {
            // Parsing happens only when a listener is set; parser comes from the ContentRequest
            // base.
            HjHotDataListResult videoListResult = parser.parseResponse(response);
            if (videoListResult != null) {
                // An empty list leads to onEmpty whether the server sent total_cnt 0 or every item
                // failed to parse; e.g. total_cnt 5 with both sent items broken still ends here.
                if (videoListResult.items.size() == 0) {
                    listener.onEmpty();
                } else {
                    listener.onSuccess(videoListResult.totalCount,
                            videoListResult.hasMore, videoListResult.items);
                }
            } else {
                // A null parse result, from an empty body or malformed page JSON, is reported as a
                // parse error together with the real HTTP status.
                listener.onFailed(response.getStatusLine().getStatusCode(),
                        ErrorCodes.errorParse, ErrorCodes.msgParseError);
            }
        }
    }

    @Override
    protected ResponseParser<HjHotDataListResult> createParser() {
        ResponseParser<HjHotDataListResult> parser;
        switch (type) {
            case 0:
                parser = new HjHotStrategyListParser();
                break;
            case 1:
                parser = new HjHotNewsListParser();
                break;
            case 2:
                parser = new HjHotVideoListParser();
                break;
            default:
                parser = new HjHotStrategyListParser();
                break;

        }
        return parser;
    }

    @Override
    public void onErrorResponse(HttpResponse response) {
        if (listener != null) {
            HjErrorResponseModel errorResponse = parser.parseError(response);
            if (errorResponse != null) {
                listener.onFailed(response.getStatusLine().getStatusCode(),
                        errorResponse.errorCode, errorResponse.errorMessage);
            } else {
                // When the error body yields no model, the generic network error codes are
                // reported instead.
                listener.onFailed(
                        response.getStatusLine().getStatusCode(),
                        ErrorCodes.errorNetwork,
                        ErrorCodes.msgNetworkError);
            }

        }
    }

    @Override
    public void onFailure() {
        if (listener != null) {
            // No response exists on this path, so the status passed is 0.
            listener.onFailed(
                    0,
                    ErrorCodes.errorNetwork,
                    ErrorCodes.msgNetworkError);
        }
    }
}
