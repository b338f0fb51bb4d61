/*
 * Fills one grid page of a share chooser with app entries and launches the share when an entry is
 * tapped. getView recycles item views, and bindView sets the label, icon and list position on each
 * view's ViewHolder. A single click listener reads that position back to find the ResolveInfo. Two
 * WeChat targets are sent through the WeChat SDK, and the rest receive an ACTION_SEND intent whose
 * type and extras depend on the dialog's ShareType. Images are first copied into one fixed-name
 * file in app storage, and every image path here writes that same file.
 */
package com.draberen.common.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberen.common.share.sharedata.ShareInfos;
import com.draberen.common.share.util.ResolveInfoUtil;
import com.draberen.common.share.util.ShareUtil;
import com.draberen.common.share.util.UserHandleHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

class GridViewAdapter extends BaseAdapter {
    private String TAG = GridViewAdapter.class.getSimpleName();
    private Context mCtx;
    private Resources mRes;
    /**
     * Every copy made by getImageUri and getWXImageUri writes this one file name, so the latest
     * copy replaces the previous one.
     */
    public static final String SINGLE_IMAGE_NAME = "share_single_image.jpg";
    /**
     * Cached on each inflated item view through setTag; position is rewritten on every bind
     * because recycled views move between rows.
     */
    static class ViewHolder {

        public TextView text;
        public ImageView icon;
        public int position;

        public ViewHolder(View base) {
            this.text = (TextView) base.findViewById(R.id.icon_text);
            this.icon = (ImageView) base.findViewById(R.id.icon_image);
        }
    }

    private LayoutInflater mInflater;
    private List<ResolveInfo> mResolveInfoList;
    private PackageManager mPackageManager;
    private ShareDialog mShareDialog;
    private ShareDialog.ShareType shareType;
    private ShareInfos mShareInfos;
    private IWXAPI wx_api;

    /**
     * One listener is shared by all item views; it relies on bindView having stored the ViewHolder
     * as the view's tag and on that holder's position still indexing mResolveInfoList.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            ResolveInfo resolveInfo = mResolveInfoList.get(holder.position);
            String pkgName = resolveInfo.activityInfo.packageName;
            String activityName = "" + resolveInfo.activityInfo.name;
            ComponentName componentName = new ComponentName(pkgName, activityName);

            // Image-only share types skip the SDK route, so the two WeChat targets then receive a
            // plain image intent like any other app.
            if (shareType != ShareDialog.ShareType.IMAGE_NO_SDK_FOR_WEIXIN && shareType != ShareDialog.ShareType.ONLY_IMG) {
                if (ShareToSpecialPlatform(componentName)) {
                    return;
                }
            }

            // For any ShareType value not listed in these cases the intent is started with only
            // its component set, with no MIME type or extras.
            switch (shareType) {
                case IMAGE_NO_SDK_FOR_WEIXIN:
                case ONLY_IMG:
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, getImageUri());
                    break;
                case ONLY_TEXT:
                case TEXT_AND_IMG:
                    if (componentName.equals(ResolveInfoUtil.names[0])
                            ||
                            componentName.equals(ResolveInfoUtil.names[4])
                            ||
                            componentName.equals(ResolveInfoUtil.names[3])
                            ||
                            componentName.equals(ResolveInfoUtil.namesForDiffPhone[0])
                            ) {
                        // Weibo, QZone and Twitter get the image along with the text
                        if (getImageUri() != null) {
                            // When no image URI exists this branch sets no MIME type on the
                            // intent, but the text extra below is still added.
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, getImageUri());
                        }
                        // These two entries get the source string appended; a null message becomes
                        // an empty string first, so message "Hi" with source " src" gives "Hi
                        // src".
                        if (componentName.equals(ResolveInfoUtil.names[0]) || componentName.equals(ResolveInfoUtil.namesForDiffPhone[0])) {
                            // weibo adds the source link.
                            shareIntent.putExtra(Intent.EXTRA_TEXT, (getShareMessage() != null ? getShareMessage() : "") + getShareSource());
                        } else {
                            shareIntent.putExtra(Intent.EXTRA_TEXT, getShareMessage());
                        }
                    } else {
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareMessage());
                    }
                    break;
            }
            shareIntent.setComponent(componentName);
            try {
                // For these manufacturers the intent goes through ShareUtil.startActivityAsUser: a
                // user id of 10 derived from the chosen app's uid targets that user, otherwise the
                // calling user; both paths carry the extra and the new-task and multiple-task
                // flags.
                if ("stone".equals(Build.MANUFACTURER) || "smartisan".equals(Build.MANUFACTURER) || "Rock".equals(Build.MANUFACTURER)) {
                    boolean isForSecondUser = false;
                    int resolveUserId = UserHandleHelper.getUserId(resolveInfo.activityInfo.applicationInfo.uid);
                    if (10 == resolveUserId) {
                        isForSecondUser = true;
                    }
                    shareIntent.putExtra("com.mitara.doppelganger.had_choose", true);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (isForSecondUser) {
                        ShareUtil.startActivityAsUser(mCtx, shareIntent, UserHandleHelper.newUserHandle(10));
                    } else {
                        if (resolveInfo.activityInfo.packageName.equals("com.tencent.mm")) {
                            // For package com.tencent.mm under the calling user, the extra set
                            // above is overwritten to false.
                            shareIntent.putExtra("com.mitara.doppelganger.had_choose", false);
                        }
                        ShareUtil.startActivityAsUser(mCtx, shareIntent, UserHandleHelper.newUserHandle(UserHandleHelper.getCallingUserId()));
                    }
                } else {
                    mCtx.startActivity(shareIntent);
                }
                // Dismiss runs only if the launch did not throw; a RuntimeException such as
                // ActivityNotFoundException is printed and the dialog stays open.
                mShareDialog.dismiss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // The dialog callback receives the chosen component whether or not the launch
            // succeeded.
            mShareDialog.callback(componentName);
        }
    };

    public GridViewAdapter(Context ctx, List<ResolveInfo> apps,
                           ShareDialog shareDialog, ShareDialog.ShareType shareType, ShareInfos infos) {
        mCtx = ctx;
        this.shareType = shareType;
        mRes = ctx.getResources();
        mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResolveInfoList = apps;
        mPackageManager = mCtx.getPackageManager();
        mShareDialog = shareDialog;
        mShareInfos = infos;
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
        View v;
        // A new ViewHolder is created only for freshly inflated views; recycled views keep theirs
        // and bindView rebinds it.
        if (convertView == null) {
            v = mInflater.inflate(R.layout.resolver_grid_item, parent, false);
            v.setTag(new ViewHolder(v));
        } else {
            v = convertView;
        }
        bindView(v, position);
        return v;
    }

    private void bindView(View view, int position) {
        view.setOnClickListener(shareClickListener);
        ViewHolder holder = (ViewHolder) view.getTag();
        ResolveInfo ri = mResolveInfoList.get(position);
        boolean isForSecondUser = false;
        int resolveUserId = UserHandleHelper.getUserId(ri.activityInfo.applicationInfo.uid);
        if (10 == resolveUserId) {
            isForSecondUser = true;
        }

        // PagerViewAdapter's label and icon arrays are indexed in parallel with
        // ResolveInfoUtil.names, so a match at index i uses share_name_res[i] and
        // share_icon_res[i]; for user id 10 the app's own icon with the user badge replaces the
        // bundled one.
        int usedLen = ResolveInfoUtil.names.length;
        for (int i = 0; i < usedLen; i++) {
            ComponentName componentName = ResolveInfoUtil.names[i];
            if (ri.activityInfo.packageName.equals(componentName
                    .getPackageName())
                    && ri.activityInfo.name.equals(componentName
                    .getClassName())) {
                holder.text.setText(PagerViewAdapter.share_name_res[i]);
                holder.position = position;
                if (!isForSecondUser) {
                    holder.icon
                            .setImageResource(PagerViewAdapter.share_icon_res[i]);
                } else {
                    Drawable icon = ri.loadIcon(mPackageManager);
                    Drawable badgedIcon = mPackageManager.getUserBadgedIcon(icon,
                            UserHandleHelper.newUserHandle(10));
                    holder.icon.setImageDrawable(badgedIcon);
                }
                return;
            }
        }
        // Apps not in the known list fall back to the package manager's label and icon, badged the
        // same way for user id 10.
        holder.text.setText(ri.loadLabel(mPackageManager));
        holder.position = position;
        Drawable icon = ri.loadIcon(mPackageManager);
        if (isForSecondUser) {
            icon = mPackageManager.getUserBadgedIcon(icon, UserHandleHelper.newUserHandle(10));
        }
        holder.icon.setImageDrawable(icon);
    }

    /**
     * Returns null when no share image URI is set; otherwise copies the file at the URI's path
     * into the cache file and returns a file URI to that copy.
     */
    private Uri getImageUri() {
        if (mShareInfos.getShareImgUri() != null) {
            return Uri.fromFile(getShareImageFileFromCache(SINGLE_IMAGE_NAME, Uri.parse(mShareInfos.getShareImgUri())));
        } else {
            return null;
        }
    }

    /**
     * The target file is created or reused before the source is checked, so a missing source path
     * returns the target with whatever it already held, possibly empty; an IOException is logged
     * and may leave a partial copy.
     */
    public File getShareImageFileFromCache(String fileName, Uri imageUri) {
        File savedFile;
        File imageFile = new File(imageUri.getPath());
        savedFile = createSaveImageFile(fileName);
        if (imageFile.exists()) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(imageFile);
                fos = new FileOutputStream(savedFile);
                FileChannel inChannel = fis.getChannel();
                FileChannel outChannel = fos.getChannel();
                // transferFrom writes inChannel.size() bytes starting at position 0 of the target;
                // the finally block also closes the streams when an earlier step fails.
                outChannel.transferFrom(inChannel, 0, inChannel.size());
                inChannel.close();
                outChannel.close();
            } catch (IOException e) {
                Log.e("Copy Image To SD Card", "exception", e);
                e.printStackTrace();
            } finally {
                closeQuietly(fis);
                closeQuietly(fos);
            }
        }
        return savedFile;
    }

    /**
     * Swallows close failures so that closing one stream cannot stop the other from being closed.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public File createSaveImageFile(String fileName) {
        File saveFile;
        // use external pictures dir when storage is mounted, else internal files dir.
        if (sdCardExists()) {
            saveFile = new File(mCtx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
        } else {
            saveFile = new File(mCtx.getFilesDir(), fileName);
        }
        // Missing parent directories are created before createNewFile; an IOException there is
        // printed and the File object is still returned.
        if (!saveFile.exists()) {
            File parentFile = saveFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            try {
                saveFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return saveFile;
    }

    private boolean sdCardExists() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Uses the same cached file name as getImageUri, so the thumbnail copy replaces any earlier
     * image copy; a null or empty WeChat thumbnail URI gives null.
     */
    private Uri getWXImageUri() {
        if (!TextUtils.isEmpty(mShareInfos.getWxThumbImgUri())) {
            return Uri.fromFile(getShareImageFileFromCache(SINGLE_IMAGE_NAME, Uri.parse(mShareInfos.getWxThumbImgUri())));
        } else {
            return null;
        }
    }

    /**
     * Normalizes an empty message to null, which the callers treat as no message.
     */
    private String getShareMessage() {
        String message = null;
        if (!TextUtils.isEmpty(mShareInfos.getShareMessage())) {
            message = mShareInfos.getShareMessage();
        }
        return message;
    }

    /**
     * Unlike getShareMessage, returns "" instead of null so the result can be concatenated
     * directly.
     */
    private String getShareSource() {
        String source = "";
        if (!TextUtils.isEmpty(mShareInfos.getShareSourceForWB())) {
            source = mShareInfos.getShareSourceForWB();
        }
        return source;
    }

    private Bitmap getBitmap(int id) {
        return BitmapFactory.decodeResource(mRes, id);
    }

    /**
     * Returns true only for ResolveInfoUtil.names[1] (chat) and names[2] (timeline), after sending
     * through the SDK, reporting the component and dismissing the dialog; false leaves the click
     * listener to build an intent.
     */
    private boolean ShareToSpecialPlatform(ComponentName componentName) {
        if (componentName.equals(ResolveInfoUtil.names[1])) {
            sendMessage_wechat(false);
            mShareDialog.callback(componentName);
            mShareDialog.dismiss();
            return true;
        }

        if (componentName.equals(ResolveInfoUtil.names[2])) {
            sendMessage_wechat(true);
            mShareDialog.callback(componentName);
            mShareDialog.dismiss();
            return true;
        }

        return false;
    }

    /**
     * The IWXAPI is created and registered on first use and reused afterwards; a null app id
     * throws a RuntimeException before anything is sent. The message body depends on shareType: a
     * webpage with title and thumbnail, an image, or text.
     */
    private void sendMessage_wechat(boolean isTimeline) {
        if (wx_api == null) {
            if (mShareInfos.getAppIdWechat() != null) {
                wx_api = WXAPIFactory.createWXAPI(mCtx, mShareInfos.getAppIdWechat(), true);
                wx_api.registerApp(mShareInfos.getAppIdWechat());
            } else {
                throw new RuntimeException("WeChat app id is null");
            }
        }
        WXWebpageObject webpageObj = new WXWebpageObject();
        WXMediaMessage mediaObj = new WXMediaMessage();
        if (shareType == ShareDialog.ShareType.TEXT_AND_IMG) {
            webpageObj.webpageUrl = mShareInfos.getWxWebpageUrl();
            mediaObj.mediaObject = webpageObj;
            if (isTimeline) {
                //TimeLine only title.
                mediaObj.title = mShareInfos.getWxTimeLineTitle();
            } else {
                mediaObj.title = mShareInfos.getWxChatTitle();
                mediaObj.description = mShareInfos.getWxDescription();
            }

            try {
                // The thumbnail is loaded through MediaStore and then shrunk by
                // ShareUtil.getBitmapUnder32kb; an IOException only drops the thumbnail, and the
                // message is still sent.
                Uri wxImageUri = getWXImageUri();
                if (wxImageUri != null) {
                    Bitmap thumb_bmp = MediaStore.Images.Media.getBitmap(mCtx.getContentResolver(), wxImageUri);
                    mediaObj.setThumbImage(ShareUtil.getBitmapUnder32kb(thumb_bmp, wxImageUri));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (shareType == ShareDialog.ShareType.ONLY_IMG) {
            Uri wxImageUri = getWXImageUri();
            // A missing URI or an undecodable file leaves mediaObject unset, yet the request below
            // is still sent.
            Bitmap bitmap = wxImageUri != null ? BitmapFactory.decodeFile(wxImageUri.getPath()) : null;
            if (bitmap != null) {
                mediaObj.mediaObject = new WXImageObject(bitmap);
                mediaObj.setThumbImage(ShareUtil.getBitmapUnder32kb(bitmap, wxImageUri));
            }
        } else if (shareType == ShareDialog.ShareType.ONLY_TEXT) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = mShareInfos.getShareMessage();
            mediaObj.mediaObject = textObj;
            mediaObj.description = textObj.text;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Without the timeline scene, req.scene keeps its default value.
        if (isTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // The current time in milliseconds serves as the transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaObj;
        wx_api.sendReq(req);
    }

}
