/*
 * Holds the request URL templates as mutable static strings, each built by appending a query
 * string with String.format placeholders to baseUrl or wapBaseUrl. Callers fill the %s and %d
 * slots in the order they appear. Assigning baseUrl alone does not change the templates;
 * resetBaseUrl restores it and calls refreshUrls, which rebuilds the interface templates from it.
 */
package com.zendalia.data.util;

public final class ApiUrls {

    /**
     * Static initializers run in text order, so these bases must stay declared above the templates
     * that read them in their initializers; the compiler rejects such a read placed before the
     * declaration.
     */
    public static String baseUrl = "http://data.service.example/";
    public static String logBaseUrl = "http://log.service.example/api/";
    public static String wapBaseUrl = "http://data.service.example/wap/";

    /**
     * Restores baseUrl to its built-in value and rebuilds the interface templates. wapBaseUrl and
     * the two wap templates are not changed.
     */
    public static void resetBaseUrl() {
        baseUrl = "http://data.service.example/";
        refreshUrls();
    }

    /**
     * Reassigns every interface template from the current baseUrl, repeating the field
     * initializers below. A template added there must also be added here, or it will not follow
     * baseUrl changes.
     */
    private static void refreshUrls() {
        // interface urls
        publishCommentUrl = baseUrl + "?c=comment&a=publishcomment";
        // Placeholders in order: the package name (%s), then the page (%d).
        commentListUrl = baseUrl
                + "?c=comment&a=listcommentbypackage&package=%s&page=%d&sort=publish_time";
        // Detail templates take two strings: the item id, then the style value.
        newsDetailUrl = baseUrl + "?c=news&a=getbyid&id=%s&style=%s";
        // Example: String.format(newsListUrl, "pkg", 2, 10) gives baseUrl followed by the query
        // with package=pkg, page=2 and page_size=10.
        newsListUrl = baseUrl
                + "?c=news&a=getbypackage&package=%s&page=%d&page_size=%d";
        strategyDetailUrl = baseUrl + "?c=strategy&a=getbyid&id=%s&style=%s";
        strategyListUrl = baseUrl
                + "?c=strategy&a=getbypackage&package=%s&page=%d&page_size=%d";
        // Takes only an id, because type is fixed at 1 in the template.
        videoDetailUrl = baseUrl + "?c=video&a=getbyid&type=1&id=%s";
        videoListUrl = baseUrl
                + "?c=video&a=getbypackage&type=1&package=%s&page=%d&page_size=%d";
        gameResCountUrl = baseUrl + "?c=game&a=getResCnt&package=%s";
        // Ranking templates take only page and page_size, because each template fixes its ranking
        // type.
        hotStrategyRankUrl = baseUrl
                + "?c=ranking&a=getDetailByType&type=hot_strategy&page=%d&page_size=%d";
        hotNewsRankUrl = baseUrl
                + "?c=ranking&a=getDetailByType&type=hot_news&page=%d&page_size=%d";
        hotVideoRankUrl = baseUrl
                + "?c=ranking&a=getDetailByType&type=hot_video&page=%d&page_size=%d";
        newStrategyRankUrl = baseUrl
                + "?c=ranking&a=getDetailByType&type=new_strategy&page=%d&page_size=%d";
        newNewsRankUrl = baseUrl
                + "?c=ranking&a=getDetailByType&type=new_news&page=%d&page_size=%d";
        newVideoRankUrl = baseUrl
                + "?c=ranking&a=getDetailByType&type=new_video&page=%d&page_size=%d";

        // Thumb templates take an int first, then a package name and a page size, and have no page
        // slot.
        newsThumbListUrl = baseUrl
                + "?c=news&thumb=%d&a=getbypackage&package=%s&page_size=%d";
        strategyThumbListUrl = baseUrl
                + "?c=strategy&thumb=%d&a=getbypackage&package=%s&page_size=%d";
        videoThumbListUrl = baseUrl
                + "?c=video&thumb=%d&a=getbypackage&package=%s&page_size=%d";
    }

    // interface urls
    public static String publishCommentUrl = baseUrl
            + "?c=comment&a=publishcomment";
    public static String commentListUrl = baseUrl
            + "?c=comment&a=listcommentbypackage&package=%s&page=%d&sort=publish_time";
    public static String newsDetailUrl = baseUrl
            + "?c=news&a=getbyid&id=%s&style=%s";
    public static String newsListUrl = baseUrl
            + "?c=news&a=getbypackage&package=%s&page=%d&page_size=%d";
    public static String strategyDetailUrl = baseUrl
            + "?c=strategy&a=getbyid&id=%s&style=%s";
    public static String strategyListUrl = baseUrl
            + "?c=strategy&a=getbypackage&package=%s&page=%d&page_size=%d";
    public static String videoDetailUrl = baseUrl
            + "?c=video&a=getbyid&type=1&id=%s";
    public static String videoListUrl = baseUrl
            + "?c=video&a=getbypackage&type=1&package=%s&page=%d&page_size=%d";

    public static String newsThumbListUrl = baseUrl
            + "?c=news&thumb=%d&a=getbypackage&package=%s&page_size=%d";
    public static String strategyThumbListUrl = baseUrl
            + "?c=strategy&thumb=%d&a=getbypackage&package=%s&page_size=%d";
    public static String videoThumbListUrl = baseUrl
            + "?c=video&thumb=%d&a=getbypackage&package=%s&page_size=%d";
    public static String hotStrategyRankUrl = baseUrl
            + "?c=ranking&a=getDetailByType&type=hot_strategy&page=%d&page_size=%d";
    public static String hotNewsRankUrl = baseUrl
            + "?c=ranking&a=getDetailByType&type=hot_news&page=%d&page_size=%d";
    public static String hotVideoRankUrl = baseUrl
            + "?c=ranking&a=getDetailByType&type=hot_video&page=%d&page_size=%d";

    public static String newStrategyRankUrl = baseUrl
            + "?c=ranking&a=getDetailByType&type=new_strategy&page=%d&page_size=%d";
    public static String newNewsRankUrl = baseUrl
            + "?c=ranking&a=getDetailByType&type=new_news&page=%d&page_size=%d";
    public static String newVideoRankUrl = baseUrl
            + "?c=ranking&a=getDetailByType&type=new_video&page=%d&page_size=%d";

    public static String gameResCountUrl = baseUrl
            + "?c=game&a=getResCnt&package=%s";

    // wap urls
    public static String videoPageUrl = wapBaseUrl
            + "video.html?package=%s";
    /**
     * Built once from wapBaseUrl when the class loads and filled with a video id.
     */
    public static String videoDetailPageUrl = wapBaseUrl
            + "video_detail.html?video_id=%s";
}
