package com.draberen.common.share.util;

import android.os.Binder;
import android.os.UserHandle;

/**
 * User (profile) ids of app uids, as the share sheet needs them to start targets of a second user.
 */
public class UserHandleHelper {

    /** Uids of each user take this many numbers, as in the platform's UserHandle. */
    public static final int PER_USER_RANGE = 100000;

    public static UserHandle newUserHandle(int userId) {
        return UserHandle.getUserHandleForUid(userId * PER_USER_RANGE);
    }

    public static int getUserId(int uid) {
        return uid / PER_USER_RANGE;
    }

    public static int getCallingUserId() {
        return getUserId(Binder.getCallingUid());
    }
}
