/*
 * Stand-in for RongCloud's IM kit (imkit), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.imkit.userInfoCache;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/** Names for user ids: what the app set, else what its UserInfoProvider answers. */
public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

    private final Map<String, UserInfo> mCache = new HashMap<>();
    private RongIM.UserInfoProvider mProvider;
    private boolean mCacheProvided;

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    public void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean isCacheUserInfo) {
        mProvider = provider;
        mCacheProvided = isCacheUserInfo;
    }

    public void setUserInfo(UserInfo info) {
        if (info != null && info.getUserId() != null) mCache.put(info.getUserId(), info);
    }

    public UserInfo getUserInfo(String userId) {
        if (userId == null) return null;
        UserInfo info = mCache.get(userId);
        if (info == null && mProvider != null) {
            info = mProvider.getUserInfo(userId);
            if (info != null && mCacheProvided) mCache.put(userId, info);
        }
        return info;
    }
}
