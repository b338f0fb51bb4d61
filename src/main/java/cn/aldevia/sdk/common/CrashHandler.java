/*
 * Writes a text crash report for an uncaught exception, then hands the crash to the default
 * handler that was in place when this object was built. uncaughtException builds the report from
 * the current date, CommonUtil.dumpDeviceRomInfo() and the stack trace. It writes the report under
 * the directory from getFilePath, calls the listener, then chains on.
 */
package cn.aldevia.sdk.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Weak references, so this handler keeps neither the context nor the listener alive; both are
     * read back with get() at crash time.
     */
    private WeakReference contextRef;
    private WeakReference listenerRef;
    /**
     * Read once in the constructor, so the crash goes to whatever default handler existed then;
     * when there was none, handling ends after the listener.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Only a null context is rejected; a null listener is allowed and just leaves the later
     * callback out.
     */
    public CrashHandler(Context context, CrashHandlerListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        contextRef = new WeakReference<>(context);
        listenerRef = new WeakReference<>(listener);
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Writes a crash report to a file, then notifies the listener and passes the
     * crash on to the previous default handler.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        StringBuilder builder = new StringBuilder();
        builder.append("Date: " + formatter.format(new Date()) + "\n")
                .append("===========\n")
                .append(CommonUtil.dumpDeviceRomInfo() + " \n")
                .append("===========\n")
                .append("Stacktrace:\n\n");
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        builder.append(writer.toString())
                .append("===========\n");
        printWriter.close();
        String content = builder.toString();
        // The timestamp has second resolution and uses HH, a 24-hour hour.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
        String time = mSimpleDateFormat.format(new Date());
        // The name starts with a slash although the directory path already ends in one; File
        // collapses the doubled separator.
        String fileName = "/" + ((Context) contextRef.get()).getApplicationContext().getPackageName() + "_crash_" + time + ".txt";
        File file = new File(getFilePath() + fileName);
        FileOutputStream fos = null;
        try {
            // A report with the same name from the same second is deleted and replaced; otherwise
            // the parent folders are created in case they are still missing.
            if (file.exists()) {
                file.delete();
            } else {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(content.getBytes());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception closeEx) {
                    closeEx.printStackTrace();
                }
            }
        }
        // The report is written before chaining, so it is already on disk if the previous handler
        // never returns.
        // The listener may have been collected, in which case the callback is skipped.
        if (listenerRef.get() != null) {
            ((CrashHandlerListener)listenerRef.get()).onProcessedCrashInfo(t, e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * Uses the external storage root when its state is MEDIA_MOUNTED, otherwise the app cache
     * directory, and adds an xlink folder, creating it if absent; the returned path ends in a
     * slash.
     */
    public String getFilePath() {
        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory() + "/xlink/";
        } else {
            path = ((Context) contextRef.get()).getCacheDir() + "/xlink/";
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }
}
