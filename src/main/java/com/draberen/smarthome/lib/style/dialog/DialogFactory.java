/*
 * Builds four kinds of dialogs (alert, menu, progress and time picker) and hands each back behind
 * a small fluent interface whose setters return the same object, so calls can chain. Each public
 * build method follows one order: create the implementation, inject the host Activity through
 * injectHost (which casts to BaseDialog and calls setHost), then call the private build. The
 * private build creates the wrapped dialog from getHost() and stores it in BaseDialog.mDialog. The
 * host must come before build, and build must come before any setter, because build reads the host
 * and the setters dereference fields that build fills. show and dismiss always run their work on
 * the host's UI thread.
 */
package com.draberen.smarthome.lib.style.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.View;

import com.draberen.smarthome.lib.style.R;
import com.draberen.smarthome.libcommonutil.utils.GuavaUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import smartisan.app.MenuDialog;
import smartisan.app.SmartisanProgressDialog;

public class DialogFactory {

    // build method
    public static IAlertDialog buildAlertDialog(Activity host) {
        // The host is injected before build because build passes getHost() to the builder; in the
        // reverse order the builder would receive a null host.
        SAlertDialog sAlertDialog = new SAlertDialog();
        injectHost(sAlertDialog, host);
        return sAlertDialog.build();
    }

    /**
     * Injecting the host also loads the default title string, which build applies together with a
     * fixed cancel button.
     */
    public static IMenuDialog buildMenuDialog(Activity host) {
        SMenuDialog sMenuDialog = new SMenuDialog();
        injectHost(sMenuDialog, host);
        return sMenuDialog.build();
    }

    /**
     * Injecting the host loads the default progress message, which build sets on the new dialog
     * before returning.
     */
    public static IProgressDialog buildProgressDialog(Activity host) {
        SProgressDialog sProgressDialog = new SProgressDialog();
        injectHost(sProgressDialog, host);
        return sProgressDialog.build();
    }

    /**
     * The time-set listener reaches the picker only through its constructor inside build, since
     * ITimePickerDialog offers no setter for it afterwards.
     */
    public static ITimePickerDialog buildTimePickerDialog(Activity host,
                                                          SmartisanTimePickerDialog1Day.OnTimeSetListener listener) {
        STimePickerDialog sTimePickerDialog = new STimePickerDialog();
        injectHost(sTimePickerDialog, host);
        return sTimePickerDialog.build(listener);
    }

    // injection
    private static void injectHost(IDialog dialog, Activity host) {
        ((BaseDialog) dialog).setHost(host);
    }

    /**
     * Shared contract for all four dialog kinds; every implementation inherits these three methods
     * from BaseDialog, where show and dismiss are final.
     */
    public interface IDialog {
        public boolean isShowing();

        public void show();

        public void dismiss();
    }

    /**
     * Each setter returns the same interface so a caller can chain, for example
     * setMessage(...).setCancelable(false).show().
     */
    public interface IProgressDialog extends IDialog {

        public IProgressDialog setMessage(String message);

        public IProgressDialog setCancelable(boolean flag);

        public IProgressDialog setCancelableOutside(boolean flag);

    }

    public static final class SProgressDialog extends BaseDialog implements IProgressDialog {

        /**
         * Resource id of the message shown when the caller never calls setMessage; it is resolved
         * against the host in setHost.
         */
        private final int DefaultMessageStringId = R.string.progress_dialog_message;
        private SmartisanProgressDialog mProgressDialog;
        private String mDefaultMessage;

        /**
         * super.setHost runs first so that getHost() is already set when the default message
         * string is looked up on the next line.
         */
        @Override
        protected void setHost(Activity host) {
            super.setHost(host);
            mDefaultMessage = getHost().getString(DefaultMessageStringId);
        }

        /**
         * The null check means a second build on the same instance reuses the existing progress
         * dialog. The message is still reset to the default on every call, so any earlier
         * setMessage is overwritten.
         */
        private IProgressDialog build() {
            if (mProgressDialog == null) {
                mProgressDialog = new SmartisanProgressDialog(getHost());
            }
            mProgressDialog.setMessage(mDefaultMessage);
            // Publishing the dialog to mDialog is what lets BaseDialog's show, dismiss, isShowing
            // and the doSet helpers act on it; before this line mDialog is null.
            mDialog = mProgressDialog;
            return this;
        }

        @Override
        public IProgressDialog setMessage(String message) {
            // Replaces the default message set in build; it needs build to have run, because
            // mProgressDialog is only created there.
            mProgressDialog.setMessage(message);
            return this;
        }

        @Override
        public IProgressDialog setCancelable(boolean flag) {
            // The cast holds because doSetCancelable returns this, and this is an SProgressDialog,
            // which implements IProgressDialog.
            return (IProgressDialog) doSetCancelable(flag);
        }

        @Override
        public IProgressDialog setCancelableOutside(boolean flag) {
            return (IProgressDialog) doSetCancelableOutside(flag);
        }
    }

    /**
     * Alert dialog contract. Text, content and button setters describe the dialog's body, while
     * the cancel and listener setters act on the dialog object itself.
     */
    public interface IAlertDialog extends IDialog {


        public IAlertDialog setTitle(int i);

        public IAlertDialog setTitle(String title);

        public IAlertDialog setMessage(int messageId);

        public IAlertDialog setMessage(String message);

        public IAlertDialog setContentView(int layoutResId);

        public IAlertDialog setContentView(View view);

        public IAlertDialog setSingleButton(int actionTextId, View.OnClickListener actionListener);

        public IAlertDialog setSingleButton(String actionText, View.OnClickListener actionListener);

        public IAlertDialog setSingleButton(String actionText, ColorStateList textColorStateList,
                                            View.OnClickListener actionListener);

        public IAlertDialog setNegativeButton(int actionTextId, View.OnClickListener actionListener);

        public IAlertDialog setNegativeButton(String actionText, View.OnClickListener actionListener);

        public IAlertDialog setNegativeButton(String actionText, ColorStateList colorStateList,
                                              View.OnClickListener actionListener);

        public IAlertDialog setPositiveButton(int actionTextId, View.OnClickListener actionListener);

        public IAlertDialog setPositiveButton(String actionText, View.OnClickListener actionListener);

        public IAlertDialog setPositiveButton(String actionText, ColorStateList colorStateList,
                                              View.OnClickListener actionListener);

        public IAlertDialog setCancelable(boolean flag);

        public IAlertDialog setCancelableOutside(boolean flag);

        public IAlertDialog setOnShowListener(DialogInterface.OnShowListener listener);

        public IAlertDialog setOnDismissListener(DialogInterface.OnDismissListener listener);

        public IAlertDialog setOnCancelListener(DialogInterface.OnCancelListener listener);

    }

    /**
     * Wraps a CenterAlertDialogBuilder together with the dialog it created. Body setters go to the
     * builder, and cancel and listener setters go straight to mDialog.
     */
    public static final class SAlertDialog extends BaseDialog implements IAlertDialog {
        private CenterAlertDialogBuilder mCenterAlertDialogBuilder;

        /**
         * Unlike the other kinds, build makes a fresh builder on every call and creates the dialog
         * at once, so mDialog is already set before any setter runs.
         */
        private IAlertDialog build() {
            mCenterAlertDialogBuilder = new CenterAlertDialogBuilder(getHost());
            mDialog = mCenterAlertDialogBuilder.create();
            return this;
        }

        @Override
        public IAlertDialog setTitle(int i) {
            // Forwards the title resource id to the builder unchanged; the other body setters
            // below forward to the builder in the same way.
            mCenterAlertDialogBuilder.setTitle(i);
            return this;
        }

        @Override
        public IAlertDialog setTitle(String title) {
            mCenterAlertDialogBuilder.setTitle(title);
            return this;
        }

        @Override
        public IAlertDialog setMessage(int messageId) {
            mCenterAlertDialogBuilder.setMessage(messageId);
            return this;
        }

        @Override
        public IAlertDialog setMessage(String message) {
            mCenterAlertDialogBuilder.setMessage(message);
            return this;
        }

        @Override
        public IAlertDialog setContentView(int layoutResId) {
            mCenterAlertDialogBuilder.setContentView(layoutResId);
            return this;
        }

        @Override
        public IAlertDialog setContentView(View view) {
            mCenterAlertDialogBuilder.setContentView(view);
            return this;
        }

        @Override
        public IAlertDialog setSingleButton(int actionTextId, View.OnClickListener actionListener) {
            mCenterAlertDialogBuilder.setSingleButton(actionTextId, actionListener);
            return this;
        }

        @Override
        public IAlertDialog setSingleButton(String actionText, View.OnClickListener actionListener) {
            mCenterAlertDialogBuilder.setSingleButton(actionText, actionListener);
            return this;
        }

        @Override
        public IAlertDialog setSingleButton(String actionText, ColorStateList textColorStateList,
                                            View.OnClickListener actionListener) {
            mCenterAlertDialogBuilder.setSingleButton(actionText, textColorStateList, actionListener);
            return this;
        }

        @Override
        public IAlertDialog setNegativeButton(int actionTextId, View.OnClickListener actionListener) {
            mCenterAlertDialogBuilder.setNegativeButton(actionTextId, actionListener);
            return this;
        }

        @Override
        public IAlertDialog setNegativeButton(String actionText, View.OnClickListener actionListener) {
            mCenterAlertDialogBuilder.setNegativeButton(actionText, actionListener);
            return this;
        }

        @Override
        public IAlertDialog setNegativeButton(String actionText, ColorStateList colorStateList,
                                              View.OnClickListener actionListener) {
            mCenterAlertDialogBuilder.setNegativeButton(actionText, colorStateList, actionListener);
            return this;
        }

        @Override
        public IAlertDialog setPositiveButton(int actionTextId, View.OnClickListener actionListener) {
            mCenterAlertDialogBuilder.setPositiveButton(actionTextId, actionListener);
            return this;
        }

        @Override
        public IAlertDialog setPositiveButton(String actionText, View.OnClickListener actionListener) {
            mCenterAlertDialogBuilder.setPositiveButton(actionText, actionListener);
            return this;
        }

        @Override
        public IAlertDialog setPositiveButton(String actionText, ColorStateList colorStateList,
                                              View.OnClickListener actionListener) {
            mCenterAlertDialogBuilder.setPositiveButton(actionText, colorStateList, actionListener);
            return this;
        }

        @Override
        public IAlertDialog setCancelable(boolean flag) {
            // Cancel behaviour is applied to the created Dialog rather than the builder, so it
            // takes effect regardless of what the builder later does.
            mDialog.setCancelable(flag);
            return this;
        }

        @Override
        public IAlertDialog setCancelableOutside(boolean flag) {
            mDialog.setCanceledOnTouchOutside(flag);
            return this;
        }

        @Override
        public IAlertDialog setOnShowListener(DialogInterface.OnShowListener listener) {
            // Show, dismiss and cancel listeners attach to the created Dialog, so they fire for
            // BaseDialog's show and dismiss as well as for user cancels.
            mDialog.setOnShowListener(listener);
            return this;
        }

        @Override
        public IAlertDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mDialog.setOnDismissListener(listener);
            return this;
        }

        @Override
        public IAlertDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mDialog.setOnCancelListener(listener);
            return this;
        }
    }

    /**
     * Menu dialog contract. Only the title and positive button can be changed, because build fixes
     * the negative button as cancel.
     */
    public interface IMenuDialog extends IDialog {

        public IMenuDialog setPositiveRedBg(boolean arg);

        public IMenuDialog setTitle(int resId);

        public IMenuDialog setTitle(String title);

        public IMenuDialog setPositiveButton(int buttonTextId, View.OnClickListener listener);

        public IMenuDialog setPositiveButton(String btnText, View.OnClickListener listener);

        public IMenuDialog setCancelable(boolean flag);

        public IMenuDialog setCancelableOutside(boolean flag);
    }

    public static final class SMenuDialog extends BaseDialog implements IMenuDialog {

        /**
         * Resource id of the default title, resolved against the host in setHost, like the
         * progress dialog's default message.
         */
        private final int DefaultTitleStringId = R.string.confirm;
        private MenuDialog mMenuDialog;
        private String mDefaultTitle;

        @Override
        protected void setHost(Activity host) {
            super.setHost(host);
            mDefaultTitle = getHost().getString(DefaultTitleStringId);
        }

        /**
         * The MenuDialog is reused if build runs again on the same instance, but its title and
         * cancel button are reapplied on every call, which overwrites an earlier setTitle.
         */
        private IMenuDialog build() {
            if (mMenuDialog == null) {
                mMenuDialog = new MenuDialog(getHost());
            }
            mMenuDialog.setTitle(mDefaultTitle);
            // The negative button always shows the cancel string. Its click calls
            // mMenuDialog.dismiss() directly, skipping BaseDialog.dismiss() and its showing check.
            mMenuDialog.setNegativeButton(getHost().getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenuDialog.dismiss();
                }
            });
            // Stores the menu dialog as mDialog so the shared cancel, show and dismiss paths in
            // BaseDialog reach it.
            mDialog = mMenuDialog;
            return this;
        }

        @Override
        public IMenuDialog setPositiveRedBg(boolean arg) {
            mMenuDialog.setPositiveRedBg(arg);
            return this;
        }

        @Override
        public IMenuDialog setTitle(int resId) {
            // The resource id is resolved through the host and then routed to the String overload,
            // so both overloads share one path into mMenuDialog.
            return setTitle(getHost().getString(resId));
        }

        @Override
        public IMenuDialog setTitle(String title) {
            mMenuDialog.setTitle(title);
            return this;
        }

        @Override
        public IMenuDialog setPositiveButton(int buttonTextId, View.OnClickListener listener) {
            // Resolves the button text through the host and then reuses the String overload, as
            // setTitle(int) does.
            return setPositiveButton(getHost().getString(buttonTextId), listener);
        }

        @Override
        public IMenuDialog setPositiveButton(String btnText, View.OnClickListener listener) {
            mMenuDialog.setPositiveButton(btnText, listener);
            return this;
        }

        @Override
        public IMenuDialog setCancelable(boolean flag) {
            // The cast holds because doSetCancelable returns this, an SMenuDialog.
            return (IMenuDialog) doSetCancelable(flag);
        }

        @Override
        public IMenuDialog setCancelableOutside(boolean flag) {
            return (IMenuDialog) doSetCancelableOutside(flag);
        }

    }

    /**
     * Time picker contract; the picked time is only delivered to the listener given in
     * buildTimePickerDialog.
     */
    public interface ITimePickerDialog extends IDialog {
        public ITimePickerDialog setTitle(int resId);

        public ITimePickerDialog setTitle(String title);

        public ITimePickerDialog setIs24HourView(boolean is24HourView);

        public int getViewHashCode();

        public ITimePickerDialog setTimeHourValue(int valueHour);

        public ITimePickerDialog setTimeMinuteValue(int valueMinute);

        public ITimePickerDialog setCancelable(boolean flag);

        public ITimePickerDialog setCancelableOutside(boolean flag);
    }

    public static final class STimePickerDialog extends BaseDialog implements ITimePickerDialog {

        /**
         * Initial settings for a new picker: a 24-hour view showing 1:01, until setIs24HourView,
         * setTimeHourValue or setTimeMinuteValue change them.
         */
        private static final boolean DEFAULT_IS24HOUR = true;
        private static final int DEFAULT_HOUR = 1;
        private static final int DEFAULT_MINUTE = 1;

        private SmartisanTimePickerDialog1Day mTimePickerDialog1Day;

        /**
         * The listener is used only the first time the picker is created; if build runs again on
         * the same instance, the existing picker keeps its original listener.
         */
        private ITimePickerDialog build(SmartisanTimePickerDialog1Day.OnTimeSetListener listener) {
            if (mTimePickerDialog1Day == null) {
                mTimePickerDialog1Day = new SmartisanTimePickerDialog1Day(getHost(), listener, DEFAULT_HOUR, DEFAULT_MINUTE, DEFAULT_IS24HOUR);
            }
            mDialog = mTimePickerDialog1Day;
            return this;
        }

        @Override
        public int getViewHashCode() {
            // The hash is taken from the picker's inner view object, not from this wrapper or the
            // dialog, and it needs build to have run first.
            return mTimePickerDialog1Day.getTimePickerView().hashCode();
        }

        @Override
        public ITimePickerDialog setTitle(int resId) {
            mTimePickerDialog1Day.setPickerTitle(resId);
            return this;
        }

        @Override
        public ITimePickerDialog setTitle(String title) {
            mTimePickerDialog1Day.setPickerTitle(title);
            return this;
        }

        @Override
        public ITimePickerDialog setIs24HourView(boolean is24HourView) {
            mTimePickerDialog1Day.setIs24HourView(is24HourView);
            return this;
        }

        @Override
        public ITimePickerDialog setTimeHourValue(int valueHour) {
            // Hour and minute are set separately on the picker; for example,
            // setTimeHourValue(7).setTimeMinuteValue(30) replaces the default 1:01 with 7:30.
            mTimePickerDialog1Day.setCurrentHour(valueHour);
            return this;
        }

        @Override
        public ITimePickerDialog setTimeMinuteValue(int valueMinute) {
            mTimePickerDialog1Day.setCurrentMinute(valueMinute);
            return this;
        }

        @Override
        public ITimePickerDialog setCancelable(boolean flag) {
            // This calls the picker field directly instead of doSetCancelable; after build the two
            // refer to the same object, so the effect is identical.
            mTimePickerDialog1Day.setCancelable(flag);
            return this;
        }

        @Override
        public ITimePickerDialog setCancelableOutside(boolean flag) {
            mTimePickerDialog1Day.setCanceledOnTouchOutside(flag);
            return this;
        }
    }

    /**
     * Holds the host Activity and the built Dialog for every subclass. Each subclass's build must
     * assign mDialog before show, dismiss, isShowing or the doSet helpers are used.
     */
    private static abstract class BaseDialog implements IDialog {

        private Activity mHost;
        protected Dialog mDialog;

        protected final Activity getHost() {
            return mHost;
        }

        protected void setHost(Activity host) {
            // Stores the host after passing it through GuavaUtil.checkNotNull; subclass overrides
            // call this first and then read strings from the host.
            mHost = GuavaUtil.checkNotNull(host);
        }

        /**
         * Returns this typed as IDialog; the subclasses cast it back to their own interface so
         * callers can keep chaining.
         */
        public final IDialog doSetCancelable(boolean arg) {
            mDialog.setCancelable(arg);
            return this;
        }

        /**
         * Touch-outside cancelling is set on the same mDialog, so it needs build to have assigned
         * it.
         */
        public final IDialog doSetCancelableOutside(boolean arg) {
            mDialog.setCanceledOnTouchOutside(arg);
            return this;
        }

        @Override
        public boolean isShowing() {
            // Unlike show and dismiss, this reads mDialog on the calling thread with no null
            // check, so it depends on build having run.
            return mDialog.isShowing();
        }

        @Override
        public final void show() {
            // Activity.runOnUiThread runs the task immediately when already on the UI thread and
            // posts it otherwise, so show can be called from any thread.
            mHost.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mDialog == null) {
                        // The null check runs inside the posted task, so when called off the UI
                        // thread the exception is raised on the UI thread rather than to the
                        // caller.
                        throw new RuntimeException(" must do build first");
                    }
                    mDialog.show();
                }
            });

        }

        @Override
        public final void dismiss() {
            // Dismissal is also routed to the UI thread, so a dismiss issued from a background
            // thread right after show is queued behind that show.
            mHost.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismiss does nothing except log an error when the dialog was never built or is
                    // not showing. Calling dismiss twice is therefore harmless.
                    if (mDialog == null || !mDialog.isShowing()) {
                        LogUtil.e("no dialog showing or other operation error");
                        return;
                    }
                    // This point is reached only when the dialog was built and is currently
                    // showing.
                    mDialog.dismiss();
                }
            });

        }
    }

}
