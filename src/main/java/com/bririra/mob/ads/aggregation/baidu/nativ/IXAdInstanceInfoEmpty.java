/*
 * Supplies an IXAdInstanceInfo that holds no data: every getter returns a fixed default (null for
 * objects, false for booleans, 0 for numbers) and every setter ignores its argument. Because
 * nothing is stored, a value passed to any setter is never seen by the matching getter, and
 * results do not change between calls. Callers reading from it must be ready for null lists, sets,
 * strings and JSON, and for zero sizes.
 */
package com.bririra.mob.ads.aggregation.baidu.nativ;

import com.baidu.mobads.interfaces.IXAdInstanceInfo;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields, so every instance behaves the same and sharing one changes nothing.
 */
public class IXAdInstanceInfoEmpty implements IXAdInstanceInfo {
    @Override
    public boolean getAPOOpen() {
        // Stays false even after setAPOOpen(true).
        return false;
    }

    @Override
    public String getAction() {
        return null;
    }

    @Override
    public int getActionType() {
        // Returns 0 for any action type set, so code branching on it always takes the 0 case.
        return 0;
    }

    @Override
    public boolean getAdHasDisplayed() {
        // Stays false even after setAdHasDisplayed(true), since that setter stores nothing.
        return false;
    }

    @Override
    public String getAdId() {
        // Null; calling equals or length on it throws NullPointerException.
        return null;
    }

    @Override
    public String getAdSource() {
        return null;
    }

    @Override
    public String getPage() {
        return null;
    }

    @Override
    public int getAntiTag() {
        return 0;
    }

    @Override
    public String getAppName() {
        return null;
    }

    @Override
    public String getAppOpenStrs() {
        return null;
    }

    @Override
    public String getAppPackageName() {
        return null;
    }

    @Override
    public long getAppSize() {
        // Returns 0, so any size derived from it, e.g. divided by 1024 for kilobytes, is also 0.
        return 0;
    }

    @Override
    public String getBannerHtmlSnippet() {
        return null;
    }

    @Override
    public String getClickThroughUrl() {
        return null;
    }

    @Override
    public int getCloseType() {
        return 0;
    }

    @Override
    public String getConfirmBorderPercent() {
        return null;
    }

    @Override
    public long getCreateTime() {
        // Returns 0, so an age worked out as a current time minus this value equals that current
        // time itself.
        return 0;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public int getDlTunnel() {
        return 0;
    }

    @Override
    public int getExpiration() {
        // Returns 0 regardless of setExpiration, so a test such as getExpiration() > 0 is always
        // false.
        return 0;
    }

    @Override
    public String getExp2ForSingleAd() {
        return null;
    }

    @Override
    public String getFwt() {
        return null;
    }

    @Override
    public int getHoursInADayToShowAd() {
        return 0;
    }

    @Override
    public String getHtmlSnippet() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public Set<String> getImpressionUrls() {
        // Null rather than an empty set, so a for-each over it throws NullPointerException.
        return null;
    }

    @Override
    public String getIntHtmlSnippet() {
        return null;
    }

    @Override
    public String getLocalCreativeURL() {
        return null;
    }

    @Override
    public int getMainMaterialHeight() {
        // Both main material dimensions are 0, so an integer aspect ratio width / height throws
        // ArithmeticException.
        return 0;
    }

    @Override
    public int getMainMaterialWidth() {
        return 0;
    }

    @Override
    public String getMainPictureUrl() {
        return null;
    }

    @Override
    public String getMaterialType() {
        // Null, so a switch on this string throws NullPointerException, as switch does for any
        // null String.
        return null;
    }

    @Override
    public String getMute() {
        return null;
    }

    @Override
    public String getOriginClickUrl() {
        return null;
    }

    @Override
    public String getPhoneForLocalBranding() {
        return null;
    }

    @Override
    public String getPhoneNumber() {
        return null;
    }

    @Override
    public int getPointsForWall() {
        return 0;
    }

    @Override
    public String getQueryKey() {
        // Null query key; string concatenation would insert the text null rather than throw.
        return null;
    }

    @Override
    public String getSponsorUrl() {
        return null;
    }


    @Override
    public int getSwitchButton() {
        return 0;
    }

    @Override
    public List<String> getThirdImpressionTrackingUrls() {
        // Null list, so calling size on it throws NullPointerException; getThirdClickTrackingUrls
        // below returns null too.
        return null;
    }

    @Override
    public List<String> getThirdClickTrackingUrls() {
        return null;
    }


    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getUniqueId() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public int getVideoDuration() {
        // A duration of 0 makes any integer progress ratio position / duration throw
        // ArithmeticException.
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    /**
     * Width 0 with height 0 means a view sized to the video would get 0 by 0 pixels.
     */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public String getWebUrl() {
        return null;
    }

    /**
     * Each is-flag from here down returns false whatever was set, apart from isValid.
     */
    @Override
    public boolean isActionOnlyWifi() {
        return false;
    }

    @Override
    public boolean isAutoOpen() {
        return false;
    }

    @Override
    public boolean isCanCancel() {
        return false;
    }

    @Override
    public boolean isCanDelete() {
        return false;
    }

    @Override
    public boolean isClose() {
        return false;
    }

    @Override
    public boolean isIconVisibleForImageType() {
        return false;
    }

    @Override
    public boolean isInapp() {
        return false;
    }

    @Override
    public boolean isPopNotif() {
        return false;
    }

    @Override
    public boolean isSecondConfirmed() {
        return false;
    }

    @Override
    public boolean isTaskDoneForWall() {
        return false;
    }

    @Override
    public boolean isTooLarge() {
        return false;
    }

    @Override
    public Boolean isValid() {
        // Boxed and null: an expression such as if (info.isValid()) auto-unboxes it and throws
        // NullPointerException, while Boolean.TRUE.equals(info.isValid()) yields false.
        return null;
    }

    @Override
    public boolean isVideoMuted() {
        return false;
    }

    @Override
    public boolean isWifiTargeted() {
        return false;
    }

    @Override
    public JSONArray getNwinurl() {
        // Null JSONArray, so calling length on it throws NullPointerException.
        return null;
    }

    @Override
    public JSONObject getOriginJsonObject() {
        // No JSON object behind this instance; optString or similar on the result throws
        // NullPointerException.
        return null;
    }

    @Override
    public String getWinurl() {
        return null;
    }

    @Override
    public String getVurl() {
        return null;
    }

    @Override
    public String getClklogurl() {
        return null;
    }

    /**
     * Each tracker list from here to getCacheExpireTrackers is null, not empty.
     */
    @Override
    public List<String> getStartTrackers() {
        return null;
    }

    @Override
    public List<String> getScardTrackers() {
        return null;
    }

    @Override
    public List<String> getCcardTrackers() {
        return null;
    }

    @Override
    public List<String> getCstartcardTrackers() {
        return null;
    }

    @Override
    public List<String> getFullScreenTrackers() {
        return null;
    }

    @Override
    public List<String> getCloseTrackers() {
        return null;
    }

    @Override
    public List<String> getSkipTrackers() {
        return null;
    }

    @Override
    public List<String> getCacheSuccTrackers() {
        return null;
    }

    @Override
    public List<String> getCacheFailTrackers() {
        return null;
    }

    @Override
    public List<String> getCacheExpireTrackers() {
        return null;
    }

    @Override
    public IXAdInstanceInfo.CreativeType getCreativeType() {
        // Null enum constant, so a switch over the creative type throws NullPointerException
        // instead of reaching a default branch.
        return null;
    }

    /**
     * Setters from here to the end have empty bodies: arguments, null included, are accepted and
     * dropped without any check.
     */
    @Override
    public void setAction(String s) {

    }

    @Override
    public void setActionOnlyWifi(boolean b) {

    }

    @Override
    public void setActionType(int i) {

    }

    @Override
    public void setAdHasDisplayed(boolean b) {

    }

    @Override
    public void setAdId(String s) {

    }

    @Override
    public void setAdSource(String s) {

    }

    @Override
    public void setAntiTag(int i) {

    }

    @Override
    public void setAppName(String s) {

    }

    @Override
    public void setAppOpenStrs(String s) {

    }

    /**
     * getAppPackageName still returns null after this call.
     */
    @Override
    public void setAppPackageName(String s) {

    }

    @Override
    public void setAppSize(long l) {

    }

    @Override
    public void setAutoOpen(boolean b) {

    }

    @Override
    public void setBannerHtmlSnippet(String s) {

    }

    @Override
    public void setCanCancel(boolean b) {

    }

    @Override
    public void setClickThroughUrl(String s) {

    }

    @Override
    public void setClose(boolean b) {

    }

    @Override
    public void setCloseType(int i) {

    }

    @Override
    public void setConfirmBorderPercent(String s) {

    }

    /**
     * getCreateTime keeps returning 0 whatever is passed here, e.g. setCreateTime(5000) leaves the
     * getter at 0.
     */
    @Override
    public void setCreateTime(long l) {

    }

    @Override
    public void setCanDelete(boolean b) {

    }

    @Override
    public void setDescription(String s) {

    }

    @Override
    public void setDlTunnel(int i) {

    }

    @Override
    public void setExpiration(int i) {

    }

    @Override
    public void setExp2ForSingleAd(String s) {

    }

    @Override
    public void setFwt(String s) {

    }

    /**
     * getHoursInADayToShowAd stays 0 after any value, e.g. setHoursInADayToShowAd(12).
     */
    @Override
    public void setHoursInADayToShowAd(int i) {

    }

    @Override
    public void setHtmlSnippet(String s) {

    }

    @Override
    public void setIconUrl(String s) {

    }

    @Override
    public void setIconVisibleForImageType(boolean b) {

    }

    @Override
    public void setIntHtmlSnippet(String s) {

    }

    @Override
    public void setInapp(boolean b) {

    }

    @Override
    public void setLocalCreativeURL(String s) {

    }

    @Override
    public void setMainMaterialHeight(int i) {

    }

    @Override
    public void setMainMaterialWidth(int i) {

    }

    @Override
    public void setMainPictureUrl(String s) {

    }

    @Override
    public void setOriginClickUrl(String s) {

    }

    /**
     * getPage keeps returning null after this call.
     */
    @Override
    public void setPage(String s) {

    }

    @Override
    public void setPhoneForLocalBranding(String s) {

    }

    @Override
    public void setPhoneNumber(String s) {

    }

    @Override
    public void setPopNotif(boolean b) {

    }

    @Override
    public void setPointsForWall(int i) {

    }

    @Override
    public void setQueryKey(String s) {

    }

    @Override
    public void setSecondConfirmed(boolean b) {

    }

    @Override
    public void setSponsorUrl(String s) {

    }

    @Override
    public void setSwitchButton(int i) {

    }

    @Override
    public void setTaskDoneForWall(boolean b) {

    }

    /**
     * getTitle stays null after setTitle("x") because nothing is stored.
     */
    @Override
    public void setTitle(String s) {

    }

    @Override
    public void setTooLarge(boolean b) {

    }

    @Override
    public void setUrl(String s) {

    }

    @Override
    public void setVideoDuration(int i) {

    }

    @Override
    public void setVideoHeight(int i) {

    }

    /**
     * isVideoMuted stays false even after setVideoMuted(true).
     */
    @Override
    public void setVideoMuted(boolean b) {

    }

    @Override
    public void setVideoUrl(String s) {

    }

    @Override
    public void setVideoWidth(int i) {

    }

    @Override
    public void setWebUrl(String s) {

    }

    @Override
    public void setWifiTargeted(boolean b) {

    }

    @Override
    public void setAPOOpen(boolean b) {

    }

    /**
     * Takes a Set while getThirdClickTrackingUrls returns a List; since nothing is kept, no
     * conversion between them happens.
     */
    @Override
    public void setThirdClickTrackingUrls(Set<String> clickTrackingUrls) {

    }

    @Override
    public void setThirdImpressionTrackingUrls(Set<String> impressionTrackingUrls) {

    }

    /**
     * The JSONArray passed in is not read, so the caller may keep changing it without affecting
     * this instance.
     */
    @Override
    public void setNwinurl(JSONArray nwinurl) {

    }


    @Override
    public void setImpressionUrls(Set<String> impressionUrls) {

    }

    /**
     * getCreativeType still returns null after any enum value is passed here.
     */
    @Override
    public void setCreativeType(IXAdInstanceInfo.CreativeType creativeType) {

    }

    @Override
    public void setWinurl(String winurl) {

    }

    @Override
    public void setVurl(String vurl) {

    }

    @Override
    public void setClklogurl(String clklogurl) {

    }

    @Override
    public void setMute(String mute) {

    }

    @Override
    public void setMaterialType(String materialType) {

    }

    /**
     * The list argument is neither copied nor kept; later changes to it have no effect here.
     */
    @Override
    public void setStartTrackers(List<String> startTrackers) {

    }

    @Override
    public void setScardTrackers(List<String> scardTrackers) {

    }

    @Override
    public void setCcardTrackers(List<String> ccardTrackers) {

    }

    @Override
    public void setCstartcardTrackers(List<String> cstartcardTrackers) {

    }

    @Override
    public void setFullScreenTrackers(List<String> fullScreenTrackers) {

    }

    @Override
    public void setCloseTrackers(List<String> closeTrackers) {

    }

    @Override
    public void setSkipTrackers(List<String> skipTrackers) {

    }

    @Override
    public void setCacheSuccTrackers(List<String> cacheSuccTrackers) {

    }

    @Override
    public void setCacheFailTrackers(List<String> cacheFailTrackers) {

    }

    /**
     * Last of the discarding setters; like the rest, it has no side effect, so calling it any
     * number of times leaves every getter unchanged.
     */
    @Override
    public void setCacheExpireTrackers(List<String> cacheExpireTrackers) {

    }
}
