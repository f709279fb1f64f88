/*
 * Describes the GET request for one page of the hot video list, a URL template filled with paging
 * values, with no body and no extra request settings.
 */
package com.zendalia.data.content.raw.hotdata;

import android.content.Context;

import com.zendalia.data.http.HttpMethod;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.http.TaskType;
import com.zendalia.data.util.ApiUrls;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

public class HjHotVideoListTask extends HttpTask {
    private int pageSize;
    private int pageIndex;


    public HjHotVideoListTask(Context context, int pageSize, int pageIndex) {
        super(context, HttpMethod.Get);
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
    }

    @Override
    protected String buildUrl() {
        // The template takes pageIndex first and pageSize second, while the constructor takes them
        // the other way round.
        return String.format(ApiUrls.hotVideoRankUrl, pageIndex,pageSize);
    }

    @Override
    protected void configureRequest(HttpUriRequest request) {
    }

    @Override
    protected HttpEntity buildEntity() {
        return null;
    }

    @Override
    public String getName() {
        return "HjRequestHotVideoListTask";
    }

    @Override
    protected TaskType getType() {
        return TaskType.addnew;
    }

}
