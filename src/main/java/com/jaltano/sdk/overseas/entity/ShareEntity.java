/*
 * Carries one share request. platform names which of the two nested parts a share handler should
 * read, and both parts always exist and are filled through their setters. The nested classes are
 * mutable holders with no validation, and each has its own shareType to pick the kind of share
 * within that platform.
 */
package com.jaltano.sdk.overseas.entity;

/**
 * 分享参数：platform 为 "fbShare" 或 "kakaoShare"，对应的内容在 FBShare / KaKoShare 中。
 * Both parts are created with the entity, so callers can fill them through the getters.
 */
public class ShareEntity {

    private String platform;
    /**
     * There are no setters for the two parts, so they are never replaced and the getters never
     * return null. The part that does not match platform simply stays unset.
     */
    private FBShare fbShare = new FBShare();
    private KaKoShare kaKoShare = new KaKoShare();

    public String getPlatform() {
        return platform;
    }

    /**
     * Nothing checks the value against the two expected names, so any string is stored as given.
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public FBShare getFbShare() {
        return fbShare;
    }

    public KaKoShare getKaKoShare() {
        return kaKoShare;
    }

    //Facebook 分享: fbShareImg / fbShareUrl / fbShareGameWeb / fbShareFriend
    public static class FBShare {
        private String shareType;
        private String shareLink;
        /**
         * In FBShare, imgUrl is the boolean flag and imgPath holds the image. In KaKoShare the
         * roles swap: imgUrl holds the image and isImgUrl is the flag.
         */
        private boolean imgUrl;     //imgPath 是否为网络图片
        private String imgPath;
        private String msg;

        public String getShareType() {
            return shareType;
        }

        public void setShareType(String shareType) {
            this.shareType = shareType;
        }

        public String getShareLink() {
            return shareLink;
        }

        public void setShareLink(String shareLink) {
            this.shareLink = shareLink;
        }

        public boolean isImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(boolean imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getImgPath() {
            return imgPath;
        }

        public void setImgPath(String imgPath) {
            this.imgPath = imgPath;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    //Kakao 分享: kakaoShareLink
    public static class KaKoShare {
        private String shareType;
        private String imgUrl;      //图片地址或本地路径
        private boolean isImgUrl;   //imgUrl 是否为网络图片
        private String shareUrl;
        private String contentTitle;
        private String shareDesc;

        public String getShareType() {
            return shareType;
        }

        public void setShareType(String shareType) {
            this.shareType = shareType;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public boolean isImgUrl() {
            return isImgUrl;
        }

        /**
         * This setter is named setIsImgUrl because setImgUrl already sets the String image field.
         */
        public void setIsImgUrl(boolean isImgUrl) {
            this.isImgUrl = isImgUrl;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public String getContentTitle() {
            return contentTitle;
        }

        public void setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
        }

        public String getShareDesc() {
            return shareDesc;
        }

        public void setShareDesc(String shareDesc) {
            this.shareDesc = shareDesc;
        }
    }
}
