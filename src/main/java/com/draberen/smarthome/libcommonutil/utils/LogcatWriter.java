/*
 * Captures this app's logcat output into a timestamped file under an app log directory. The first
 * getInstance call prepares the directory, deletes files not stamped with the current day, creates
 * a new file and points the shared static PATH_LOGCAT at it. start() then launches a LogCollector
 * thread, which kills logcat processes owned by the app's user, clears the log buffer and runs a
 * blocking logcat that writes into that file. stop() destroys that logcat process and drops the
 * collector, so a later start() builds a fresh thread. LogcatKiller parses ps output for the kill
 * step.
 */
package com.draberen.smarthome.libcommonutil.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LogcatWriter {

    private static final String TAG = "LogcatWriter";

    private static final String LOG_PREFIX = "chx-link-";
    /**
     * Holds the log directory until createLogFile runs, then the new log file's absolute path. It
     * is static, so getPathLogcat and the logcat command in writeLogs both read whichever value
     * was set last.
     */
    private static String PATH_LOGCAT;

    private int mPId;
    private Context mContext;
    private static LogcatWriter INSTANCE;
    private static final String DIR_NAME = "chxLogs";
    private LogCollector mLogCollector = null;

    /**
     * Keeps the application context rather than the caller's context. init runs first, so
     * PATH_LOGCAT already names the new log file before any collector thread reads it.
     */
    private LogcatWriter(Context context) {
        this.mContext = context.getApplicationContext();
        init();
        mPId = android.os.Process.myPid();
        mLogCollector = new LogCollector(String.valueOf(mPId), PATH_LOGCAT);
    }

    private void init() {
        PATH_LOGCAT = ChxFileUtils.withAppendedPath(mContext, DIR_NAME);
        File file = new File(PATH_LOGCAT);
        if (!file.exists()) {
            LogUtil.d("create our LogDir " + PATH_LOGCAT);
            file.mkdirs();
        } else {
            LogUtil.d("our LogDir : " + PATH_LOGCAT + " has exists.");
        }
        try {
            // clearLogFiles must run before createLogFile. It lists PATH_LOGCAT as a directory,
            // and createLogFile replaces that value with a file path, after which listFiles would
            // return null and nothing would be cleared. IO failures are only printed, which leaves
            // PATH_LOGCAT on the directory.
            clearLogFiles();
            createLogFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates chx-link-<yyyy-MM-dd-HH-mm-ss>.log. createNewFile just returns false if a file of
     * that name already exists.
     */
    private void createLogFile() throws IOException {
        String timeString = getFileTag("yyyy-MM-dd-HH-mm-ss");
        File file = new File(PATH_LOGCAT, LOG_PREFIX + timeString + ".log");
        file.createNewFile();;
        PATH_LOGCAT = file.getAbsolutePath();
    }

    private String getFileTag(String formatString) {
        return DateUtil.longToDate(System.currentTimeMillis(), formatString);
    }

    /**
     * Deletes every entry whose full path does not contain the current yyyy-MM-dd stamp from the
     * local clock. A file from an earlier day goes, while any file made today, including earlier
     * runs' logs, stays.
     */
    private void clearLogFiles() {
        String strFileTag = getFileTag("yyyy-MM-dd");
        File[] files = new File(PATH_LOGCAT).listFiles();
        // listFiles gives null when the path is not a readable directory, and then nothing is
        // deleted.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File fileInDir = files[i];
            String fileName = fileInDir.toString();
            if (!fileName.contains(strFileTag)) {
                LogUtil.d("fileInDir: " + fileInDir + " length : " + fileInDir.length());
                fileInDir.delete();
            }
        }
    }

    /**
     * Lazily creates the single instance. Later calls ignore their context argument.
     */
    public static LogcatWriter getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LogcatWriter(context);
        }
        return INSTANCE;
    }

    public String getPathLogcat() {
        return PATH_LOGCAT;
    }

    /**
     * Only derives a name by appending .gz to the current log path; no compressed file is created
     * here.
     */
    public String getPathLogcatZip() {
        return PATH_LOGCAT + ".gz";
    }

    /**
     * A collector set to null by stop() is replaced, because a Thread object can be started only
     * once. mIsLaunched is set before start(), so a second call returns at once even before run()
     * begins. The flag stays true after the thread ends, so restarting needs stop() first.
     */
    public void start() {
        if (mLogCollector == null) {
            mLogCollector = new LogCollector(String.valueOf(mPId), PATH_LOGCAT);
        }
        if (mLogCollector.isLaunched()) {
            return;
        }
        mLogCollector.mIsLaunched = true;
        mLogCollector.start();
    }

    /**
     * clean() destroys the running logcat, which makes waitFor in writeLogs return and lets the
     * thread finish.
     */
    public void stop() {
        if (mLogCollector != null) {
            mLogCollector.clean();
            mLogCollector = null;
        }
    }

    /**
     * One parsed row of ps output; only the user, pid, ppid and process-name columns are kept.
     */
    class ProcessInfo {
        public String user;
        public String pid;
        public String ppid;
        public String name;

        @Override
        public String toString() {
            return "user=" + user + " pid=" + pid + " ppid=" + ppid + " name=" + name;
        }
    }

    private class LogcatKiller {
        private Process mProcess;

        public LogcatKiller(Process process) {
            mProcess = process;
        }

        /**
         * Returns the user of the first row whose name matches exactly, or null when no row
         * matches.
         */
        private String getAppUser(String name, List<ProcessInfo> list) {
            String result = null;
            Iterator it = list.iterator();
            while (it.hasNext()) {
                ProcessInfo processInfo = (ProcessInfo) it.next();
                if (processInfo.name.equals(name)) {
                    result = processInfo.user;
                    break;
                }
            }
            return result;
        }

        /**
         * Skips the ps header row, splits each remaining row on spaces and drops the empty tokens
         * that runs of spaces produce. Only rows with exactly nine columns are kept, with name
         * taken from the ninth; a name containing a space gives ten tokens, so that row is
         * dropped.
         */
        private List<ProcessInfo> getProcessInfoList(List<String> result) {
            List<ProcessInfo> list = new ArrayList<ProcessInfo>();
            for (int i = 1; i < result.size(); ++i) {
                String str = result.get(i);
                String[] processInfo = str.split(" ");
                List<String> temp = new ArrayList<String>();
                for (String st : processInfo) {
                    if (!"".equals(st)) {
                        temp.add(st);
                    }
                }
                if (temp.size() == 9) {
                    ProcessInfo process = new ProcessInfo();
                    process.user = temp.get(0);
                    process.pid = temp.get(1);
                    process.ppid = temp.get(2);
                    process.name = temp.get(8);
                    list.add(process);
                }
            }
            return list;
        }

        /**
         * Runs ps and collects every stdout line, header included. A non-zero exit code is only
         * logged, the process is destroyed in finally, and the lines read so far are returned even
         * after an exception.
         */
        private List<String> getAllProcess() {
            List<String> result = new ArrayList<String>();
            try {
                mProcess = Runtime.getRuntime().exec("ps");
                BufferedReader br = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    result.add(line);
                }
                int exitCode = mProcess.waitFor();
                if (exitCode != 0) {
                    LogUtil.e("getAllProcess process.waitFor() != 0");
                } else {
                    LogUtil.d("getAllProcess success");
                }
            } catch (Exception e) {
                LogUtil.e("getAllProcess failed", e);
            } finally {
                try {
                    mProcess.destroy();
                    mProcess = null;
                } catch (Exception e) {
                    LogUtil.e("getAllProcess failed", e);
                }
            }
            return result;
        }

        /**
         * Looks up the user that owns the process named after this package, then kills each
         * process named logcat (in any letter case) that runs as that user. If the package row is
         * not found, user is null, equals never matches and nothing is killed.
         */
        private void killLogcatProcess(List<ProcessInfo> list) {
            String user = getAppUser(mContext.getPackageName(), list);
            Iterator it = list.iterator();
            while (it.hasNext()) {
                ProcessInfo processInfo = (ProcessInfo) it.next();
                if (processInfo.name.toLowerCase().equals("logcat")) {
                    if (processInfo.user.equals(user)) {
                        android.os.Process.killProcess(Integer.parseInt(processInfo.pid));
                    }
                }
            }
        }
    }

    /**
     * A one-shot thread that runs the kill, clear and write steps once. mProcess is shared with
     * clean(), and the two coordinate through this object's lock.
     */
    private class LogCollector extends Thread {
        private String TAG = "LogCollector";
        private Process mProcess;
        private String mPid;
        private boolean mIsLaunched;
        private boolean mIsCleaned;

        public LogCollector(String pid, String log) {
            mPid = pid;
            setName("LogCollector");
        }

        /**
         * logcat -c empties the log buffer, so the file written afterwards starts with entries
         * from this point on. The call waits for that command to exit.
         */
        private void clearLogs() {
            List<String> logcatCommandList = new ArrayList<String>();
            logcatCommandList.add("logcat");
            logcatCommandList.add("-c");
            try {
                mProcess = Runtime.getRuntime().exec(logcatCommandList.toArray(new String[logcatCommandList.size()]));
                int exitCode = mProcess.waitFor();
                if (exitCode != 0) {
                    LogUtil.e(" clearLogCache process.waitFor() != 0");
                } else {
                    LogUtil.d(" clearLogCache exit ");
                }
            } catch (Exception e) {
                LogUtil.e("clearLogCache failed", e);
                e.printStackTrace();
            } finally {
                try {
                    if (mProcess != null) {
                        mProcess.destroy();
                        mProcess = null;
                    }
                } catch (Exception e) {
                    LogUtil.e("clearLogCache failed", e);
                    e.printStackTrace();
                }
            }
        }

        /**
         * -f sends output to the file at PATH_LOGCAT, -v time prefixes each entry with a
         * timestamp, and *:D keeps debug level and above for every tag. waitFor then blocks for as
         * long as logcat keeps running.
         */
        private void writeLogs() throws IOException, InterruptedException {
            List<String> logcatCommandList = new ArrayList<String>();
            logcatCommandList.add("logcat");
            logcatCommandList.add("-f");
            logcatCommandList.add(PATH_LOGCAT);
            logcatCommandList.add("-v");
            logcatCommandList.add("time");
            logcatCommandList.add("*:D");
            Process process = Runtime.getRuntime().exec(logcatCommandList.toArray(new String[logcatCommandList.size()]));
            // Closes the race with clean(). If clean() already ran, mIsCleaned is true and the new
            // process is destroyed at once; otherwise the stored mProcess lets a later clean()
            // destroy it.
            synchronized (this) {
                mProcess = process;
                if (mIsCleaned) {
                    process.destroy();
                }
            }
            int exitCode = process.waitFor();
            if ( exitCode != 0) {
                LogUtil.e("writeLogs process.waitFor() != 0");
            } else {
                LogUtil.d("writeLogs success");
            }
        }

        private void doKillLogProcess() {
            LogcatKiller killer = new LogcatKiller(mProcess);
            killer.killLogcatProcess(killer.getProcessInfoList(killer.getAllProcess()));
        }

        /**
         * Synchronized with the block in writeLogs. Setting mIsCleaned first also stops a process
         * that has not been stored yet.
         */
        public synchronized void clean() {
            mIsCleaned = true;
            if (mProcess != null) {
                mProcess.destroy();
            }
            mProcess = null;
        }

        /**
         * Old logcat writers are killed before the buffer is cleared and a new writer starts. The
         * finally block runs clean() even after an exception, so the logcat process is not left
         * behind.
         */
        public void run() {
            try {
                mIsLaunched = true;
                doKillLogProcess();
                clearLogs();
                writeLogs();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            } finally {
                clean();
            }
        }

        public boolean isLaunched() {
            return mIsLaunched;
        }
    }

    /**
     * Drains an input stream line by line into a buffer and, when a list is given, into that list
     * too. The whole text is logged once the stream ends.
     */
    private class StreamConsumer extends Thread {
        InputStream is;
        List<String> mResultList;
        final StringBuilder mSb = new StringBuilder();

        StreamConsumer(InputStream is) {
            this.is = is;
        }

        StreamConsumer(InputStream is, List<String> mResultList) {
            this.is = is;
            this.mResultList = mResultList;
        }

        public void run() {
            try {
                InputStreamReader reader = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(reader);
                String line = "";
                while ((line = br.readLine()) != null) {
                    mSb.append(line + "\n");
                    if (mResultList != null) {
                        mResultList.add(line);
                    }
                }
                LogUtil.d(mSb.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same lookup as LogcatKiller.getAppUser: it returns the user of the first row named
     * packageName, or null.
     */
    private String getAppUser(String packageName, List<ProcessInfo> list) {
        String result = null;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ProcessInfo processInfo = (ProcessInfo) it.next();
            if (processInfo.name.equals(packageName)) {
                result = processInfo.user;
                break;
            }
        }
        return result;
    }

    /**
     * Does nothing for an empty name. Otherwise it appends content to
     * <getPathLogcat()>/<fileName>.log, creating the file first if needed. IO errors are only
     * printed.
     */
    private void appendContentToFile(String fileName, String content) {
        try {
            if (TextUtils.isEmpty(fileName)) {
                return;
            }
            String logFilePath = String.format("%s%s%s.log", getPathLogcat(), File.separator, fileName);
            File logFile = new File(logFilePath);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            FileWriter writer = new FileWriter(logFile, true);
            writer.write(content);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
