/*
 * Holds a list of banners that can be parsed from JSON with Gson and written back to JSON, which
 * allows a round trip through stored text. Two filters split the banners by their location value.
 * Each Banner serves an item interface and normalizes its image and target addresses so that a
 * value without a scheme gains an https prefix.
 */
package cn.fenvatec.app.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.BannerItem;

/**
 * banner数据
 */
public class BannerResult extends YLResult {

    private List<Banner> data;

    /**
     * Returns null for malformed JSON. Gson also yields null for null or empty input, so callers
     * must null-check the result in every case.
     */
    public static BannerResult jsonTo(String jsonData) {
        BannerResult bannerResult = null;
        try {
            Gson gson = new Gson();
            bannerResult = gson.fromJson(jsonData, BannerResult.class);
        } catch (JsonSyntaxException e) {
            // malformed JSON yields null
        }
        return bannerResult;
    }

    public List<Banner> getBanners() {
        return data;
    }

    /**
     * Always returns a new list and never null; only banners with location 1 are included. Banners
     * with locations other than 1 or 2 appear in neither this nor getBottomBanners.
     */
    public List<Banner> getCenterBanners() {
        List<Banner> banners = new ArrayList<>();
        if (data != null && data.size() > 0) {
            for (Banner item : data) {
                if (item.location == 1) {
                    banners.add(item);
                }
            }
        }
        return banners;
    }

    /**
     * Same filter as getCenterBanners, but for location 2.
     */
    public List<Banner> getBottomBanners() {
        List<Banner> banners = new ArrayList<>();
        if (data != null && data.size() > 0) {
            for (Banner item : data) {
                if (item.location == 2) {
                    banners.add(item);
                }
            }
        }
        return banners;
    }

    public String getJSonString() {
        try {
            Gson gson = new Gson();
            // Serializes this object with Gson, producing text that jsonTo can read back.
            return gson.toJson(this);
        } catch (JsonSyntaxException e) {
            // fall through to the empty result
        }
        return "";
    }

    public static class Banner implements BannerItem {
        private String url;
        private String img;
        private String title;
        private String id;
        private int type;
        private int scope;
        private int location;

        private String checkUrl(String url) {
            if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                url = String.format(Locale.CHINESE, "https://%s", url);
            }
            return url;
        }

        @Override
        public String getImageUrl() {
            return checkUrl(img);
        }

        @Override
        public String getTargetUrl() {
            return checkUrl(url);
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getId() {
            return id;
        }

    }
}
