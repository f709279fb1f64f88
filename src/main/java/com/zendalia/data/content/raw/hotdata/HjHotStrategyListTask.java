/*
 * Describes the GET request for one page of the hot strategy list, built from a URL template with
 * no body and no extra request settings.
 */
package com.zendalia.data.content.raw.hotdata;

import android.content.Context;

import com.zendalia.data.http.HttpMethod;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.http.TaskType;
import com.zendalia.data.util.ApiUrls;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * @Description: 热门攻略列表数据HttpTask
 */
public class HjHotStrategyListTask extends HttpTask {
    private int pageSize;
    private int pageIndex;

    public HjHotStrategyListTask(Context context, int pageSize, int pageIndex) {
        super(context, HttpMethod.Get);
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
    }

    @Override
    protected String buildUrl() {
        // pageIndex fills the first placeholder and pageSize the second, the opposite of the
        // constructor's parameter order; e.g. size 10 and index 1 fill in 1 then 10.
        return String.format(ApiUrls.hotStrategyRankUrl, pageIndex, pageSize);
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
        return "HjRequestHotStrategyListTask";
    }

    @Override
    protected TaskType getType() {
        return TaskType.addnew;
    }

}
