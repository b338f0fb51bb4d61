/*
 * Holds, as a plain mutable bean, the nine strings a share needs: message, image URI, a WB source,
 * and several WX-prefixed values for a web page, titles, description, thumbnail and an app id.
 * Nothing is checked or converted, so nulls and empty strings are stored as given. ShareDialog
 * requires a non-null instance before it builds its pages.
 */
package com.draberen.common.share.sharedata;

public class ShareInfos {

    private String shareMessage;
    private String shareImgUri;
    private String shareSourceForWB;
    private String wxWebpageUrl;
    private String wxTimeLineTitle;
    private String wxDescription;
    private String wxThumbImgUri;
    private String wxChatTitle;
    private String appIdWechat;

    /**
     * Argument order differs from field order: wxChatTitle comes before wxDescription and
     * wxThumbImgUri. Callers must therefore match this parameter list, not the field list.
     */
    public ShareInfos(String shareMessage, String shareImgUri,
                      String shareSourceForWB, String wxWebpageUrl, String wxTimeLineTitle,
                      String wxChatTitle, String wxDescription, String wxThumbImgUri, String appIdWechat) {
        super();
        this.shareMessage = shareMessage;
        this.shareImgUri = shareImgUri;
        this.shareSourceForWB = shareSourceForWB;
        this.wxWebpageUrl = wxWebpageUrl;
        this.wxTimeLineTitle = wxTimeLineTitle;
        this.wxChatTitle = wxChatTitle;
        this.wxDescription = wxDescription;
        this.wxThumbImgUri = wxThumbImgUri;
        this.appIdWechat = appIdWechat;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public void setShareImgUri(String shareImgUri) {
        this.shareImgUri = shareImgUri;
    }

    public String getShareImgUri() {
        return shareImgUri;
    }

    public void setShareSourceForWB(String shareSourceForWB) {
        this.shareSourceForWB = shareSourceForWB;
    }

    public String getShareSourceForWB() {
        return shareSourceForWB;
    }

    public void setWxWebpageUrl(String wxWebpageUrl) {
        this.wxWebpageUrl = wxWebpageUrl;
    }

    public String getWxWebpageUrl() {
        return wxWebpageUrl;
    }

    public void setWxTimeLineTitle(String wxTimeLineTitle) {
        this.wxTimeLineTitle = wxTimeLineTitle;
    }

    public String getWxTimeLineTitle() {
        return wxTimeLineTitle;
    }

    public void setWxChatTitle(String wxChatTitle) {
        this.wxChatTitle = wxChatTitle;
    }

    public String getWxChatTitle() {
        return wxChatTitle;
    }

    public void setWxThumbImgUri(String wxThumbImgUri) {
        this.wxThumbImgUri = wxThumbImgUri;
    }

    public String getWxThumbImgUri() {
        return wxThumbImgUri;
    }

    public void setWxDescription(String wxDescription) {
        this.wxDescription = wxDescription;
    }

    public String getWxDescription() {
        return wxDescription;
    }

    public void setAppIdWechat(String appIdWechat) {
        this.appIdWechat = appIdWechat;
    }

    public String getAppIdWechat() {
        return appIdWechat;
    }
}
