// Homepage data: header, widgets and their cells, applets, background.
package com.dratavia.module_common_business.data.homepage;

import java.util.List;

/**
 * The outer class has no fields of its own; the nested static classes hold the data.
 * UserInfoApiService returns WidgetTotalEntity, AppBackgroundEntity, AppletEntity lists and
 * CellWidgetEntity lists as reply data.
 */
public class MainHomepageEntity {
    public static class HeaderEntity {
        private String areaName, announcement, bannerImgUrl;
        /**
         * banner reuses the cell type that queryBanner returns, and applet reuses the type that
         * getHomeApplet returns, so the same objects fit both places.
         */
        private List<WidgetTotalEntity.CellWidgetEntity> banner;
        private List<AppletEntity> applet;
        /**
         * Every field starts null, so each getter returns null until its setter runs.
         */
        public String getAreaName() { return areaName; } public void setAreaName(String v) { areaName = v; }
        public List<WidgetTotalEntity.CellWidgetEntity> getBanner() { return banner; } public void setBanner(List<WidgetTotalEntity.CellWidgetEntity> v) { banner = v; }
        public List<AppletEntity> getApplet() { return applet; } public void setApplet(List<AppletEntity> v) { applet = v; }
        public String getAnnouncement() { return announcement; } public void setAnnouncement(String v) { announcement = v; }
        public String getBannerImgUrl() { return bannerImgUrl; } public void setBannerImgUrl(String v) { bannerImgUrl = v; }
    }

    public static class WidgetTotalEntity {
        /**
         * Holds one SingleWidgetEntity per widget and is null until set.
         */
        private List<SingleWidgetEntity> list;
        public List<SingleWidgetEntity> getList() { return list; } public void setList(List<SingleWidgetEntity> v) { list = v; }

        public static class SingleWidgetEntity {
            private String templateCode, locationDescription;
            /**
             * Both lists share CellWidgetEntity, and each is null until set, independently of the
             * other.
             */
            private List<CellWidgetEntity> recommendationContentResponseDTOList, recommendationInfoList;
            public String getTemplateCode() { return templateCode; } public void setTemplateCode(String v) { templateCode = v; }
            public String getLocationDescription() { return locationDescription; } public void setLocationDescription(String v) { locationDescription = v; }
            public List<CellWidgetEntity> getRecommendationContentResponseDTOList() { return recommendationContentResponseDTOList; } public void setRecommendationContentResponseDTOList(List<CellWidgetEntity> v) { recommendationContentResponseDTOList = v; }
            public List<CellWidgetEntity> getRecommendationInfoList() { return recommendationInfoList; } public void setRecommendationInfoList(List<CellWidgetEntity> v) { recommendationInfoList = v; }
        }

        /**
         * goLink reads urlType first, then jumpType. For an APPLY cell it copies title, appId, url
         * and urlTypeChild into a new AppletEntity, and title becomes applyName.
         */
        public static class CellWidgetEntity {
            /**
             * isFee and activityStatus are Strings, not booleans, so their values are compared as
             * text.
             */
            private String url, urlType, urlTypeChild, appId, jumpType, imgUrl, title, isFee, activityStatus;
            public String getUrl() { return url; } public void setUrl(String v) { url = v; }
            public String getUrlType() { return urlType; } public void setUrlType(String v) { urlType = v; }
            public String getUrlTypeChild() { return urlTypeChild; } public void setUrlTypeChild(String v) { urlTypeChild = v; }
            public String getAppId() { return appId; } public void setAppId(String v) { appId = v; }
            public String getJumpType() { return jumpType; } public void setJumpType(String v) { jumpType = v; }
            public String getImgUrl() { return imgUrl; } public void setImgUrl(String v) { imgUrl = v; }
            public String getTitle() { return title; } public void setTitle(String v) { title = v; }
            public String getIsFee() { return isFee; } public void setIsFee(String v) { isFee = v; }
            public String getActivityStatus() { return activityStatus; } public void setActivityStatus(String v) { activityStatus = v; }
        }
    }

    /**
     * checkAuth sends this object as extra to /applet, and Gson's toJsonTree names the JSON keys
     * after these fields, so renaming a field changes the keys the page receives.
     */
    public static class AppletEntity {
        private String applyName, applySmallImg, applyImgBackground, urlTypeChild, url, appId;
        /**
         * The bean accessors isOther and setOther wrap this field, but Gson reads the field
         * itself, so the JSON key is isOther.
         */
        private boolean isOther;
        public String getApplyName() { return applyName; } public void setApplyName(String v) { applyName = v; }
        public String getApplySmallImg() { return applySmallImg; } public void setApplySmallImg(String v) { applySmallImg = v; }
        public String getApplyImgBackground() { return applyImgBackground; } public void setApplyImgBackground(String v) { applyImgBackground = v; }
        public String getUrlTypeChild() { return urlTypeChild; } public void setUrlTypeChild(String v) { urlTypeChild = v; }
        public String getUrl() { return url; } public void setUrl(String v) { url = v; }
        public String getAppId() { return appId; } public void setAppId(String v) { appId = v; }
        public boolean isOther() { return isOther; } public void setOther(boolean v) { isOther = v; }
    }

    public static class AppBackgroundEntity {
        /**
         * Reply data of queryAppBackground; it is null until set.
         */
        private String bannerImgUrl;
        public String getBannerImgUrl() { return bannerImgUrl; } public void setBannerImgUrl(String v) { bannerImgUrl = v; }
    }
}
