/*
 * Follows the purifier status picture into the share screen. The first right button of
 * PurifierMainActivity's title bar fires an intent naming a file to share and a file to show, and
 * ShareCenterActivity is built from that intent. A share target is registered with the package
 * manager so the share dialog lists it, and tapping that target must send ACTION_SEND to its
 * component and close the dialog. Saving shows a toast and hands the shared file to the media
 * scanner, and leaving the screen deletes only the shown copy. A second test builds the screen
 * from two small temp images and checks that a save and a recreate keep both files and the
 * preview.
 */
package com.draberen.smarthome.share;

import static com.draberen.smarthome.AppStart.findText;
import static com.draberen.smarthome.app.airpurifier.PurifierFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.draberen.common.share.ShareDialog;
import com.draberen.common.share.util.ResolveInfoUtil;
import com.draberen.smarthome.app.airpurifier.PurifierFixture;
import com.draberen.smarthome.app.airpurifier.PurifierMainActivity;
import com.draberen.smarthome.app.airpurifier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.libcommonutil.utils.AndroidUtil;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import smartisan.widget.SmartisanComboTitleBar;

@RunWith(AppTestRunner.class)
public class ShareCenterActivityTest {

    /** Weibo installed as a target of image shares. */
    private static void installWeibo(android.content.Context context) {
        // The first listed component is used as the target that the dialog shows under the
        // sina_weibo label.
        ComponentName weibo = ResolveInfoUtil.names[0];
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = weibo.getPackageName();
        ri.activityInfo.name = weibo.getClassName();
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = weibo.getPackageName();
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), ri);
    }

    @Test
    public void statusPictureIsSharedToAnAppSavedAndTheShownCopyRemoved() throws Exception {
        PurifierMainActivity main = PurifierFixture.launch();
        // the tap debounce keeps the last tap time of an earlier test in this process, whose clock ran further
        Field lastClick = AndroidUtil.class.getDeclaredField("mLastClickTimestamp");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        ((SmartisanComboTitleBar) main.findViewById(R.id.main_title_bar_root)).getRightButtonList().get(0).performClick();
        // The start is not recorded at once, so the test polls until one is.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        File shared = new File(intent.getStringExtra("EXTRA_FILE_TO_SHARE"));
        File shown = new File(intent.getStringExtra("EXTRA_FILE_TO_SHOW"));
        assertTrue(shared.length() > 0 && shown.length() > 0);
        // Registered before ShareCenterActivity is built, so the dialog finds the target.
        installWeibo(main);
        ActivityController<ShareCenterActivity> controller = Robolectric.buildActivity(ShareCenterActivity.class, intent).setup();
        ShareCenterActivity center = controller.get();

        center.findViewById(R.id.main_title_bar_icon_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
        // The click goes to the label's parent row, so the test waits for the label text and then
        // clicks its parent.
        PurifierFixture.waitFor(() -> findText(dialog.getWindow().getDecorView(), center.getString(R.string.sina_weibo)) != null);
        ((View) findText(dialog.getWindow().getDecorView(), center.getString(R.string.sina_weibo)).getParent()).performClick();
        Intent send = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(ResolveInfoUtil.names[0], send.getComponent());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("share_single_image.jpg"));
        // Choosing a target closes the dialog.
        assertFalse(dialog.isShowing());

        center.findViewById(R.id.main_title_bar_icon_save).performClick();
        assertEquals(center.getString(R.string.save_successful), ShadowToast.getTextOfLatestToast());
        // Only a scanned path that begins with the shared file's path counts as the save.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().stream().anyMatch(p -> p.startsWith(shared.getAbsolutePath())));
        center.findViewById(R.id.main_title_bar_btn_left).performClick();
        controller.pause().stop().destroy();
        assertTrue(shared.exists());
        // Back plus destroy keeps the shared file and deletes the shown copy.
        assertFalse(shown.exists());
    }

    @Test
    public void rotationKeepsThePreviewAndTheSavedPicture() throws Exception {
        File shared = File.createTempFile("share", ".png"), shown = File.createTempFile("show", ".png");
        for (File f : new File[] {shared, shown}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Writes a 4×4 PNG into each temp file so the screen has real images to load.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareCenterActivity.class)
                .putExtra("EXTRA_FILE_TO_SHARE", shared.getPath()).putExtra("EXTRA_FILE_TO_SHOW", shown.getPath());
        ActivityController<ShareCenterActivity> controller = Robolectric.buildActivity(ShareCenterActivity.class, intent).setup();
        controller.get().findViewById(R.id.main_title_bar_icon_save).performClick();
        // Recreating destroys the first instance, yet neither file may be deleted then; only
        // leaving through the back button and destroying removes the shown copy.
        controller.recreate();
        assertTrue(shared.exists() && shown.exists());
        assertNotNull(((ImageView) controller.get().findViewById(R.id.share_content)).getDrawable());
        controller.get().findViewById(R.id.main_title_bar_btn_left).performClick();
        controller.pause().stop().destroy();
        assertTrue(shared.exists());
        assertFalse(shown.exists());
    }
}
