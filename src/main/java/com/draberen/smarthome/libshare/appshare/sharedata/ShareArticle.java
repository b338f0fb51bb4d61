package com.draberen.smarthome.libshare.appshare.sharedata;

/**
 * Holds the data used to share an article to weibo, wechat,
 * wechat_timeline and the third-part applications.
 */
public class ShareArticle {
    private String title;
    private String url;
    private String thumbnail;
    private String description;

    /**
     * Any field may be null. A null or blank thumbnail makes ShareLinearView treat the content as
     * not valid and share no image.
     */
    public ShareArticle(String title, String url, String thumbnail, String desctiption) {
        this.title = title;
        this.url = url;
        this.thumbnail = thumbnail;
        this.description = desctiption;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDesctiption() {
        return description;
    }
}
