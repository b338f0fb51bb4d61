/*
 * Builds and orders the share target list. Fixed component names set a priority order, and
 * sortResolveInfo puts matching targets first with the rest following alphabetically. Other
 * helpers find one specific timeline target and query targets for USER_DOPPELGANGER through a
 * hidden PackageManager method reached by reflection. ShareDialog chains these: it queries,
 * merges, then sorts.
 */
package com.draberen.common.share.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ResolveInfoUtil {

    public static final String WX_PACKAGE_NAME = "com.tencent.mm";
    /**
     * Array order is the priority order in sortResolveInfo; ShareUtil.specialResolveInfoExists
     * also matches against these entries.
     */
    public static final ComponentName[] names = new ComponentName[]{
            new ComponentName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity"),
            new ComponentName(WX_PACKAGE_NAME, "com.tencent.mm.ui.tools.ShareImgUI"),
            new ComponentName(WX_PACKAGE_NAME, "com.tencent.mm.ui.tools.ShareToTimeLineUI"),
            new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity"),
            new ComponentName("com.twitter.android", "com.twitter.android.composer.ComposerActivity"),
            new ComponentName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias")
    };
    public static final ComponentName[] namesForDiffPhone = new ComponentName[]{
            new ComponentName("com.meizu.weiboshare", "com.meizu.mzsnssyncservice.ui.activity.WeiboUpdateActivity")
    };
    public static final ComponentName weiboForOldVersion = new ComponentName("com.sina.weibo", "com.sina.weibo.ComposerDispatchActivity");
    public static final ComponentName qqShareComponent = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
    public static final int USER_DOPPELGANGER = 10;
    public static final String EXTRA_HAD_CHOOSE = "com.mitara.doppelganger.had_choose";

    public static ResolveInfo getWXTimeLineResolveInfo(Context mContext) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        List<ResolveInfo>resolveinfos = mContext.getPackageManager().
                queryIntentActivities(shareIntent, 0);
        int resolveSize = resolveinfos.size();
        ResolveInfo weixin_timeline_RI = null;
        for (int j = 0; j < resolveSize; j++) {
            ActivityInfo activityInfo = resolveinfos.get(j).activityInfo;
            if (activityInfo.packageName.equals("com.tencent.mm") &&
                    activityInfo.name.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                weixin_timeline_RI = resolveinfos.get(j);
            }
        }
        return weixin_timeline_RI;
    }

    /**
     * Returns a null or empty input unchanged, as the same object. Otherwise it sorts the input in
     * place by activity class name. It then moves every entry matching names, in names order, into
     * a new list and appends the rest alphabetically. Example: names-matching entries for index 1
     * and index 0 come out as index 0 then 1, followed by the others. The caller's list is left
     * sorted, with the moved entries removed.
     */
    public static List<ResolveInfo> sortResolveInfo(List<ResolveInfo> list) {
        if (null == list || 0 == list.size()) return list;
        //If installed Weibo's version is old,then replace Weibos componentName
        ComponentName[] names = ResolveInfoUtil.names;
        // When the old composer class is present, index 0 matches it instead of the newer one.
        if (checkWeiboOldVersion(list)) {
            names[0] = weiboForOldVersion;
        }
        int size = list.size();
        List<ResolveInfo> sortedList = new ArrayList<ResolveInfo>(size);

        //sort alphabetically
        Collections.sort(list, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo t1, ResolveInfo t2) {
                return t1.activityInfo.name.compareTo(t2.activityInfo.name);
            }
        });
        for (int j = 0; j < names.length; j++) {
            ComponentName name = names[j];
            for (ResolveInfo ri : list) {
                ActivityInfo activityInfo = ri.activityInfo;
                if (activityInfo.packageName.equals(name.getPackageName()) &&
                        activityInfo.name.equals(name.getClassName())) {
                    sortedList.add(ri);
                }
            }
        }

        // Duplicates of a matched component were each added above, and removeAll drops every equal
        // element, so none appears twice.
        list.removeAll(sortedList);
        sortedList.addAll(list);
        return sortedList;
    }

    /**
     * Returns true if any entry matches both parts of weiboForOldVersion; an empty list gives
     * false.
     */
    public static boolean checkWeiboOldVersion(List<ResolveInfo> list) {
        boolean weiboOldVersionExists = false;
        for (ResolveInfo ri : list) {
            ActivityInfo activityInfo = ri.activityInfo;
            if (activityInfo.packageName.equals(weiboForOldVersion.getPackageName()) &&
                    activityInfo.name.equals(weiboForOldVersion.getClassName())) {
                weiboOldVersionExists = true;
            }
        }
        return weiboOldVersionExists;
    }

    /**
     * Uses getDeclaredMethod on the concrete PackageManager class, so it only finds a method that
     * class declares itself, not an inherited one. Lookup or invocation failures are printed and
     * give null, which callers must handle.
     */
    public static List<ResolveInfo> getDoppelgangerInfos(Context context, int flags, Intent intent) {
        PackageManager pm = context.getPackageManager();
        Class mClass = pm.getClass();
        List<ResolveInfo> doppel_list = null;
        try {
            Method method = mClass.getDeclaredMethod("queryIntentActivitiesAsUser",
                    Intent.class, int.class, int.class);
            method.setAccessible(true);
            doppel_list = (List<ResolveInfo>) method.invoke(pm, intent, flags, USER_DOPPELGANGER);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return doppel_list;
    }

}
