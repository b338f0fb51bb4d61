/*
 * Shows a row of up to three share buttons for known share targets found on the device, plus a
 * trailing "more" button, and sends the current article to the target that is tapped. loadIcons
 * runs at construction and on refreshDate. It queries activities that accept an ACTION_SEND text
 * intent, sorts them with ResolveInfoUtil and matches them against ResolveInfoUtil.names. Each
 * button's tag is its index into names and into the parallel resource arrays. The shared click
 * listener switches on that tag to build a send intent, call the WeChat SDK, or open the "more"
 * dialog with the leftover resolve infos. Callers set content with setShareContent and may
 * register a ContentAsker for taps made while content is missing.
 */
package com.draberen.smarthome.libshare.appshare;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberen.smarthome.libshare.R;
import com.draberen.smarthome.libshare.appshare.sharedata.ShareArticle;
import com.draberen.smarthome.libshare.appshare.util.ResolveInfoUtil;
import com.draberen.smarthome.libshare.appshare.util.ShareUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareLinearView extends LinearLayout {
    private Context mContext;

    private Resources mRes;
    /**
     * Callback fired when a share button is tapped while isShareContentNotValid reports the
     * current content as invalid.
     */
    public interface ContentAsker {
        void askForContent();
    }
    /**
     * Upper bound on the target-specific buttons loadIcons adds before the "more" button.
     */
    public static final int ICON_NUMBER = 3;
    /**
     * Tags 0 to 5 are fixed targets looked up in ResolveInfoUtil.names; tag 6, the last entry of
     * the arrays below, is "more".
     */
    public static final int SPECIAL_ICON_NUMBER = 6;

    /**
     * Raw content from setShareContent; the click listener acts on it only when it is a
     * ShareArticle.
     */
    private Object mShareContent;
    private ContentAsker mContentAsker;
    /**
     * Labels, icons and pressed icons are parallel arrays indexed by the same button tag, from 0
     * for weibo to 6 for more.
     */
    public static final int[] share_name_res = {
            R.string.sina_weibo,
            R.string.we_chat,
            R.string.we_chat_timeline,
            R.string.qzone,
            R.string.twitter,
            R.string.facebook,
            R.string.more
    };

    public final static int ICON_DRAWABLE[] = {
            R.drawable.share_weibo_gray,
            R.drawable.share_wechat_gray,
            R.drawable.share_friend_gray,
            R.drawable.share_qzone_gray,
            R.drawable.share_twitter_gray,
            R.drawable.share_facebook_gray,
            R.drawable.share_more_gray,
    };

    public final static int ICON_DRAWABLE_PRESSED[] = {
            R.drawable.share_weibo_gray_down,
            R.drawable.share_wechat_gray_down,
            R.drawable.share_friend_gray_down,
            R.drawable.share_qzone_gray_down,
            R.drawable.share_twitter_gray_down,
            R.drawable.share_facebook_gray_down,
            R.drawable.share_more_gray_down,
    };

    /**
     * One listener shared by every button; it reads the Integer tag set in createShareIcon.
     */
    private View.OnClickListener shareIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Invalid means null content or a ShareArticle with a blank thumbnail. With no asker
            // the tap is dropped. With an asker, the asker is called and the handler then goes on
            // with whatever content is set at that point.
            if (isShareContentNotValid()) {
                if (mContentAsker == null) {
                    return;
                }
                mContentAsker.askForContent();
            }
            // mArticle keeps the last ShareArticle seen, so content of another type reuses the
            // previous article, and the tap is ignored if no article was ever set.
            if (mShareContent instanceof ShareArticle) {
                mArticle = (ShareArticle) mShareContent;
            }
            if (mArticle == null) {
                return;
            }
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            int index = (Integer) view.getTag();
            // Tag 6 gets no component; every lower tag pins the intent to its fixed target
            // activity.
            if (index < SPECIAL_ICON_NUMBER) {
                ComponentName componentName = ResolveInfoUtil.names[index];
                intent.setComponent(componentName);
            }
            switch (index) {
                case 0:  //weibo
                    intent.setType("image/*");
                    if (!TextUtils.isEmpty(mArticle.getThumbnail())) {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mArticle.getThumbnail()));
                    }
                    // Text is prefix + title + space + share URL + source suffix; for example
                    // prefix "P", title "T" and URL "u" give "PT u" followed by the suffix.
                    intent.putExtra(Intent.EXTRA_TEXT, mRes.getString(R.string.weibo_share_string) + mArticle.getTitle() + ' ' + ShareUtil.getShareUrl(mArticle) + mContext.getString(R.string.weibo_share_string_source));
                    break;
                case 1: //WeChat
                    // WeChat targets go through the SDK instead of an intent, so the return skips
                    // startActivity.
                    sendMessage_wechat(false);
                    return;
                case 2: //WeChatTimeLine
                    sendMessage_wechat(true);
                    return;
                case 3: //QZone
                case 4: //Twitter
                    // Without a thumbnail to attach, the intent falls back to a text/plain send.
                    if (!TextUtils.isEmpty(mArticle.getThumbnail())) {
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mArticle.getThumbnail()));
                    } else {
                        intent.setType("text/plain");
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, mRes.getString(R.string.weibo_share_string) + mArticle.getTitle() + ' ' + ShareUtil.getShareUrl(mArticle));
                    break;
                case 5: //Facebook
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, mRes.getString(R.string.weibo_share_string) + mArticle.getTitle() + ' ' + ShareUtil.getShareUrl(mArticle));
                    break;
                case 6: //share_more
                    // resInfos here is the list left after loadIcons dropped its first `added`
                    // entries.
                    ShareDialog dialog = ShareUtil.createShareMoreDialog(mContext, mArticle, resInfos);
                    dialog.show();
                    return;
            }
            // startActivity throws ActivityNotFoundException, a RuntimeException, when the pinned
            // component is not installed; the error is logged and the tap has no further effect.
            try {
                mContext.startActivity(intent);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Resolve infos from the last loadIcons run, minus the entries removed there; this list is
     * handed to the "more" dialog.
     */
    private List<ResolveInfo> resInfos = null;
    private ShareArticle mArticle;
    /**
     * Created on the first WeChat share and reused after that.
     */
    private IWXAPI wx_api;

    /**
     * Each constructor sets mContext and mRes before init, because loadIcons reads both.
     */
    public ShareLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRes = mContext.getResources();
        resInfos = new ArrayList<ResolveInfo>();
        init();
    }

    public ShareLinearView(Context context) {
        super(context);
        mContext = context;
        mRes = mContext.getResources();
        resInfos = new ArrayList<ResolveInfo>();
        init();
    }

    public ShareLinearView(Context context, AttributeSet attrs, int defaultStyleAttr) {
        super(context, attrs, defaultStyleAttr);
        mContext = context;
        mRes = mContext.getResources();
        resInfos = new ArrayList<ResolveInfo>();
        init();
    }

    private void init() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER_HORIZONTAL);

        loadIcons();
    }

    /**
     * Removes all views first, so repeated calls through refreshDate rebuild the row without
     * duplicating buttons.
     */
    private void loadIcons() {
        removeAllViews();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        PackageManager pm = mContext.getPackageManager();
        resInfos = pm.queryIntentActivities(intent, 0);
        // The WeChat timeline entry, when ResolveInfoUtil returns one, is appended before sorting
        // so it can be matched against the names.
        ResolveInfo wechatTimeLineResInfo = ResolveInfoUtil.getWXTimeLineResolveInfo(mContext);
        if (wechatTimeLineResInfo != null) {
            resInfos.add(wechatTimeLineResInfo);
        }

        resInfos = ResolveInfoUtil.sortResolveInfo(resInfos);

        int added = 0;
        int shareInfoNumber = resInfos.size();
        // For each sorted entry i below 6, the inner loop tries targets j from i to 5 and adds a
        // button for each name that matches by package and class, stopping at three buttons. For
        // example, if entry 0 matches names[1], button 1 (WeChat) is added. Entries past index 5
        // are never checked.
        for (int i = 0; i < shareInfoNumber && i < SPECIAL_ICON_NUMBER && added < ICON_NUMBER; i++) {
            for (int j = i; j < SPECIAL_ICON_NUMBER && added < ICON_NUMBER; j++) {
                ActivityInfo activityInfo = resInfos.get(i).activityInfo;
                if (activityInfo.packageName.equals(ResolveInfoUtil.names[j].getPackageName()) &&
                        activityInfo.name.equals(ResolveInfoUtil.names[j].getClassName())) {
                    addView(createShareIcon(j));
                    added++;
                }
            }
        }
        // With no matching target the whole row is hidden, "more" included. Otherwise "more", at
        // index share_name_res.length - 1 (which is 6), goes last.
        if (added == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            addView(createShareIcon(share_name_res.length - 1));
        }
        // Drops the first `added` entries of the sorted list and leaves the rest for the "more"
        // dialog.
        for (int i = 0; i < added; i++) {
            resInfos.remove(0);
        }
    }

    /**
     * Inflates one button-and-label cell without attaching it, leaving the caller to add it. The
     * index becomes the button tag that shareIconClickListener reads.
     */
    private View createShareIcon(int index) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View v = layoutInflater.inflate(R.layout.share_item_view, this, false);
        ImageButton ib = (ImageButton) v.findViewById(R.id.share_linear_view_icon);
        ib.setImageDrawable(createSelector(index));
        ib.setTag(index);
        ib.setOnClickListener(shareIconClickListener);

        TextView tv = (TextView) v.findViewById(R.id.share_linear_view_text);
        tv.setText(share_name_res[index]);
        return v;
    }

    /**
     * Shares mArticle as a web page link through the WeChat SDK.
     */
    private void sendMessage_wechat(boolean isTimeline) {
        if (wx_api == null) {
            wx_api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
            wx_api.registerApp("YOUR_WECHAT_APP_ID");
        }
        WXWebpageObject wxWebPage = new WXWebpageObject();
        WXMediaMessage msg = new WXMediaMessage();
        wxWebPage.webpageUrl = ShareUtil.getShareUrl(mArticle);
        msg.mediaObject = wxWebPage;
        // A fixed suffix from the resources is appended to the article title.
        msg.title = mArticle.getTitle() + mRes.getString(R.string.wx_title_addition);
        msg.description = mArticle.getDesctiption();
        // The thumbnail Uri is decoded and shrunk by ShareUtil.getBitmapUnder32kb; on IOException
        // the message is sent without a thumbnail.
        if (!TextUtils.isEmpty(mArticle.getThumbnail())) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), Uri.parse(mArticle.getThumbnail()));
                msg.setThumbImage(ShareUtil.getBitmapUnder32kb(bitmap, Uri.parse(mArticle.getThumbnail())));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Without the timeline flag the request keeps its default scene.
        if (isTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // The current time in milliseconds serves as the request's transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        wx_api.sendReq(req);
    }



    /**
     * Order matters because StateListDrawable uses the first state set that matches. The empty set
     * matches any state, so it must be added last as the default.
     */
    private StateListDrawable createSelector(int index) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, mRes.getDrawable(ICON_DRAWABLE_PRESSED[index]));
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, mRes.getDrawable(ICON_DRAWABLE_PRESSED[index]));
        stateListDrawable.addState(new int[]{}, getResources().getDrawable(ICON_DRAWABLE[index]));
        return stateListDrawable;
    }

    /**
     * Nothing is checked here; validity is checked on each tap through isShareContentNotValid.
     */
    public void setShareContent(Object shareContent) {
        mShareContent = shareContent;
    }

    /**
     * True for null content or a ShareArticle whose thumbnail is null or only whitespace; any
     * other non-null object counts as valid.
     */
    public boolean isShareContentNotValid() {
        if (mShareContent == null) {
            return true;
        }
        if (mShareContent instanceof ShareArticle) {
            String thumbnail = ((ShareArticle) mShareContent).getThumbnail();
            if (thumbnail == null || thumbnail.trim().equals("")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-queries the installed share targets and rebuilds the buttons.
     */
    public void refreshDate() {
        loadIcons();
    }

    public void setContentAsker(ContentAsker contentAsker) {
        mContentAsker = contentAsker;
    }

}
