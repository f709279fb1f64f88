/*
 * Holds one entry of a hot content list as filled in by the strategy, news and video hot list
 * parsers.
 */
package com.zendalia.data.content.raw.hotdata;

public class HjHotDataListItem {
    public String id = "";
    public String title = "";
    public String imgUrl = "";
    /**
     * Set by the parsers to the JSON ctime multiplied by 1000, and left at 0 until then.
     */
    public long ctime = 0;
    public String author = "";
    private long vcounts = 0;
    public String pkgName = "";

    @Override
    public String toString() {
        String mString = "[dataId=" + id + ";title=" + title + ";image="
                + imgUrl + ";ctime=" + ctime + ";author=" + author + ";vcounts=" + vcounts
                + ";pkgName=" + pkgName + "]";
        return mString;

    }

}
