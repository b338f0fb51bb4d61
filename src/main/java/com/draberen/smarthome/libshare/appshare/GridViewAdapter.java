/*
 * Shows one page of share targets as a grid and turns a tap on a cell into a share. getView
 * inflates or recycles a cell, and bindView labels it from the preset name and icon tables in
 * PagerViewAdapter when its component matches ResolveInfoUtil.names, or from the app's own label
 * and icon otherwise. The click listener builds an ACTION_SEND intent for the tapped component,
 * filled per shareType, starts it, and reports the target to the owning ShareDialog. A separate
 * path builds a WeChat SDK request with a webpage or image message and sends it through a lazily
 * created IWXAPI.
 */
package com.draberen.smarthome.libshare.appshare;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberen.smarthome.libshare.R;
import com.draberen.smarthome.libshare.appshare.sharedata.ShareArticle;
import com.draberen.smarthome.libshare.appshare.util.FileUtil;
import com.draberen.smarthome.libshare.appshare.util.ResolveInfoUtil;
import com.draberen.smarthome.libshare.appshare.util.ShareUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    /**
     * File names handed to fileUtil to find the share pictures: SHARE_IMAGE backs the generic
     * image URI, WX_IMAGE_ICON_NAME the WeChat thumbnail, and SINGLE_IMAGE_NAME the picture for
     * IMAGE shares.
     */
    public static final String SHARE_IMAGE = "share_app_20160727.jpeg";
    public static final String SHARE_IMAGE_OLD = "share_app_20160708.jpg";
    public static final String SINGLE_IMAGE_NAME = "share_single_image.jpg";
    public static final String WX_IMAGE_ICON_NAME = "wx_app_share_icon.jpg";

    private String TAG = "GridViewAdapter";
    private Context mContext;
    private List<ResolveInfo> mResolveInfoList;
    private LayoutInflater mInflater;
    private Resources mRes;
    private PackageManager mPackageManager;
    private ShareDialog mShareDialog;
    private FileUtil fileUtil;
    private ShareDialog.ShareType shareType;
    /**
     * Only the five-argument constructor sets this or mImageUriStr, so with the four-argument
     * constructor both stay null.
     */
    private ShareArticle mArticle;
    private Object shareContent;
    private String mImageUriStr;
    /**
     * Created on the first WeChat send and reused by later sends from this adapter.
     */
    private IWXAPI wx_api;

    public GridViewAdapter(Context context, List<ResolveInfo> list, ShareDialog shareDialog, ShareDialog.ShareType type) {
        mContext = context;
        fileUtil = new FileUtil(mContext);
        shareType = type;
        mRes = mContext.getResources();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResolveInfoList = list;
        mPackageManager = mContext.getPackageManager();
        mShareDialog = shareDialog;
    }

    /**
     * The runtime type of nContent picks the field: a ShareArticle fills mArticle, a String fills
     * mImageUriStr, and any other type, or null, leaves both null. TEXT_ARTICLE shares need a
     * ShareArticle, and IMAGE shares need a String.
     */
    public GridViewAdapter(Context context, List<ResolveInfo> list, ShareDialog shareDialog, ShareDialog.ShareType type, Object nContent) {
        this(context, list, shareDialog, type);
        shareContent = nContent;
        if (shareContent instanceof ShareArticle) {
            mArticle = (ShareArticle) shareContent;
        } else if (shareContent instanceof String) {
            mImageUriStr = (String) shareContent;
        }
    }

    @Override
    public int getCount() {
        return mResolveInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A ViewHolder is created only for a freshly inflated cell, and a recycled convertView
        // already carries its holder as its tag, so bindView can always read the tag.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.resolver_grid_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
        }
        bindView(view, position);
        return view;
    }

    /**
     * Sets the cell's label, icon and list position, and attaches the shared click listener, which
     * later reads that position back from the holder.
     */
    private void bindView(View view, int position) {
        view.setOnClickListener(shareClickListener);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        ResolveInfo resolveInfo = mResolveInfoList.get(position);
        int len = ResolveInfoUtil.names.length;
        // Index i is used in both ResolveInfoUtil.names and the PagerViewAdapter tables, so the
        // three arrays must stay in the same order. For example, a match at names[1] shows
        // R.string.we_chat with R.drawable.wx.
        for (int i = 0; i < len; i++) {
            ComponentName mComponentName = ResolveInfoUtil.names[i];
            if (resolveInfo.activityInfo.packageName.equals(mComponentName.getPackageName())
                    && resolveInfo.activityInfo.name.equals(mComponentName.getClassName())) {
                viewHolder.text.setText(PagerViewAdapter.share_name_res[i]);
                viewHolder.position = position;
                viewHolder.icon.setImageResource(PagerViewAdapter.share_icon_res[i]);
                return;
            }
        }
        // No preset entry matched, so the label and icon come from the package manager.
        viewHolder.text.setText(resolveInfo.loadLabel(mPackageManager));
        viewHolder.position = position;
        viewHolder.icon.setImageDrawable(resolveInfo.activityInfo.loadIcon(mPackageManager));
    }

    /**
     * Picks the picture to share. TEXT_APP always uses the SHARE_IMAGE file. TEXT_ARTICLE uses the
     * article thumbnail when it is non-empty, and otherwise the same file. Every other share type
     * returns null.
     */
    private Uri getImageUri() {
        Uri uri = null;
        switch (shareType) {
            case TEXT_APP:
                File imageFile = fileUtil.getShareImageFile(SHARE_IMAGE);
                uri = Uri.fromFile(imageFile);
                break;
            case TEXT_ARTICLE:
                // Reads mArticle without a null check, so it relies on TEXT_ARTICLE having been
                // built with a ShareArticle.
                if (!TextUtils.isEmpty(mArticle.getThumbnail())) {
                    uri = Uri.parse(mArticle.getThumbnail());
                } else {
                    File articleImageFile = fileUtil.getShareImageFile(SHARE_IMAGE);
                    uri = Uri.fromFile(articleImageFile);
                }
                break;
        }
        return uri;
    }

    /**
     * Same choice as getImageUri(), except the fallback file is WX_IMAGE_ICON_NAME. Only the
     * WeChat thumbnail code uses it.
     */
    private Uri getWxImageUri() {
        Uri uri = null;
        switch (shareType) {
            case TEXT_APP:
                File imageFile = fileUtil.getShareImageFile(WX_IMAGE_ICON_NAME);
                uri = Uri.fromFile(imageFile);
                break;
            case TEXT_ARTICLE:
                if (!TextUtils.isEmpty(mArticle.getThumbnail())) {
                    uri = Uri.parse(mArticle.getThumbnail());
                } else {
                    File articleImageFile = fileUtil.getShareImageFile(WX_IMAGE_ICON_NAME);
                    uri = Uri.fromFile(articleImageFile);
                }
                break;
        }
        return uri;
    }

    /**
     * Parses the stored URI string and asks fileUtil for the SINGLE_IMAGE_NAME file derived from
     * it, then returns a file URI for the file.
     */
    private Uri getImageUri(String uriStr) {
        File imageFile = fileUtil.getShareImageFileFromCache(SINGLE_IMAGE_NAME, Uri.parse(uriStr));
        return Uri.fromFile(imageFile);
    }

    /**
     * The shared text is the app-share string and the download address, joined by one space.
     */
    private String getShareMessage() {
        String summaryMessage = mContext.getString(R.string.weibo_share_app_string)
                + " " + mContext.getString(R.string.app_download_address);
        return summaryMessage;
    }

    /**
     * position records which entry of mResolveInfoList the cell currently shows, so the click
     * listener can map a tapped view back to its ResolveInfo.
     */
    static class ViewHolder {
        public TextView text;
        public ImageView icon;
        public int position;

        public ViewHolder(View view) {
            text = (TextView) view.findViewById(R.id.icon_text);
            icon = (ImageView) view.findViewById(R.id.icon_image);
        }
    }

    /**
     * Handles only ResolveInfoUtil.names[1] and names[2], sending to a WeChat chat or to the
     * timeline. Either one notifies the dialog, dismisses it and returns true. Any other component
     * returns false and is left alone.
     */
    private boolean ShareToSpecialPlatform(ComponentName mComponentName) {
        boolean shared = false;
        if (mComponentName.equals(ResolveInfoUtil.names[1])) {
            sendMessage_wechat(false);
            mShareDialog.callback(mComponentName);
            mShareDialog.dismiss();
            shared = true;
        } else if (mComponentName.equals(ResolveInfoUtil.names[2])) {
            sendMessage_wechat(true);
            mShareDialog.callback(mComponentName);
            mShareDialog.dismiss();
            shared = true;
        }
        return shared;
    }

    /**
     * Builds a WXMediaMessage according to shareType and sends it. fCircle chooses the timeline
     * scene over the request's default scene. If shareType matches no branch, the message is sent
     * without a media object.
     */
    private void sendMessage_wechat(boolean fCircle) {
        if (wx_api == null) {
            wx_api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
            wx_api.registerApp("YOUR_WX_APP_ID");
        }
        WXWebpageObject webObj = new WXWebpageObject();
        WXMediaMessage msg = new WXMediaMessage();

        // For an app share the webpage is the download address, and the thumbnail is decoded from
        // the URI that getWxImageUri returns. A failed read is caught, so the message still goes
        // out without a thumbnail.
        if (shareType == ShareDialog.ShareType.TEXT_APP) {
            webObj.webpageUrl = mContext.getString(R.string.app_download_address);
            msg.mediaObject = webObj;
            // A timeline post gets a title joined to the timeline suffix with a full-width comma
            // and no description. A chat share gets separate title and description strings.
            if (fCircle) {
                msg.title = mRes.getString(R.string.wx_share_app_string_title)
                        + "，" + mRes.getString(R.string.wx_share_app_string_timeline);
            } else {
                msg.title = mRes.getString(R.string.wx_share_app_string_title);
                msg.description = mRes.getString(R.string.wx_share_app_string_description);
            }
            try {
                Uri imgUri = getWxImageUri();
                if (imgUri != null) {
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(
                            mContext.getContentResolver(), imgUri);
                    msg.setThumbImage(ShareUtil.getBitmapUnder32kb(bmp, imgUri));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (shareType == ShareDialog.ShareType.TEXT_ARTICLE) {
            // The article branch links ShareUtil's URL for the article and appends a fixed suffix
            // to its title. Its thumbnail is set only when a bitmap was actually decoded.
            webObj.webpageUrl = ShareUtil.getShareUrl(mArticle);
            msg.mediaObject = webObj;
            msg.title = mArticle.getTitle()
                    + mRes.getString(R.string.wx_title_addition);
            msg.description = mArticle.getDesctiption();
            try {
                Uri imgUri = getWxImageUri();
                if (imgUri != null) {
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(
                            mContext.getContentResolver(), imgUri);
                    if (bmp != null) {
                        msg.setThumbImage(ShareUtil.getBitmapUnder32kb(bmp, imgUri));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (shareType == ShareDialog.ShareType.IMAGE) {
            // The image is decoded from the file that getImageUri(String) returns. If decoding
            // yields null, the message carries neither an image nor a thumbnail.
            Uri uri = getImageUri(mImageUriStr);
            Bitmap bmp = BitmapFactory.decodeFile(uri.getPath());
            if (bmp != null) {
                WXImageObject wxObj = new WXImageObject(bmp);
                msg.mediaObject = wxObj;
                msg.setThumbImage(ShareUtil.getBitmapUnder32kb(bmp, uri));
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        if (fCircle) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // Uses the current time in milliseconds as the request's transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        wx_api.sendReq(req);
    }

    private Bitmap getBitmap(int resId) {
        return BitmapFactory.decodeResource(mRes, resId);
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent targetShareIntent = new Intent(Intent.ACTION_SEND);
            // The position comes from the ViewHolder tag that bindView filled, which ties the tap
            // to the right ResolveInfo.
            String packageName = mResolveInfoList.get(((ViewHolder) view.getTag()).position).activityInfo.packageName;
            String className = "" + mResolveInfoList.get(((ViewHolder) view.getTag()).position).activityInfo.name;
            ComponentName target = new ComponentName(packageName, className);
            switch (shareType) {
                case IMAGE:
                case IMAGE_NO_SDK_FOR_WEIXIN:
                    targetShareIntent.setType("image/*");
                    targetShareIntent.putExtra(Intent.EXTRA_STREAM, getImageUri(mImageUriStr));
                    break;
                case TEXT_APP:
                case TEXT_ARTICLE:
                    targetShareIntent.setType("text/plain");
                    targetShareIntent.putExtra(Intent.EXTRA_TEXT, getShareMessage());
                    break;
                default:
                    break;
            }
            targetShareIntent.setComponent(target);
            // If startActivity throws, the exception is caught and the dismiss is skipped, but the
            // callback below still reports the target.
            try {
                mContext.startActivity(targetShareIntent);
                mShareDialog.dismiss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mShareDialog.callback(target);

        }
    };
}
