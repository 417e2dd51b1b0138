/*
 * Installed as an uncaught-exception handler, it turns a crash into a text report of device info,
 * the full stack trace and the process id, and queues it on StatsExecutor for upload. The report
 * step sleeps one second so the task has time to run. It then closes stopped activities, exits the
 * SDK process, and passes the exception on to the default handler that was in place when this
 * object was constructed.
 */
package com.zenlanor.sdk.core;

import android.text.TextUtils;

import com.zenlanor.framework.base.LogUtil;
import com.zenlanor.sdk.callback.CrashReportTask;
import com.zenlanor.sdk.callback.StatsExecutor;
import com.zenlanor.sdk.resource.SdkUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 捕获异常并上报
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Holds whatever default handler existed when the constructor ran, so it must be constructed
     * before it is installed as the default in order to chain to the previous handler.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex != null) {
            try {
                reportCrash(ex);
                // Clearing the default first means an exception thrown in another thread during
                // the shutdown below is not routed back into this method.
                Thread.setDefaultUncaughtExceptionHandler(null);
                SdkUtils.finishStoppedActivities();
                SdkCore.exitProcess(true);
                defaultHandler.uncaughtException(thread, ex);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    private void reportCrash(Throwable ex) {
        if (ex != null) {
            String errorlog = buildCrashLog(ex);
            if (!TextUtils.isEmpty(errorlog)) {
                LogUtil.d("crash", errorlog);
                final CrashReportTask task = new CrashReportTask(errorlog);
                StatsExecutor.execute(task);
                // 阻塞1秒
                try {
                    // Blocks the crashing thread for one second, giving the queued report task a
                    // window to run before the caller exits the process.
                    Thread.sleep(1000);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    private String buildCrashLog(Throwable ex) {
        try {
            if (ex != null) {
                StringBuffer sb = new StringBuffer("");
                sb.append(SdkUtils.buildDeviceInfo(SdkCore.getAppContext()));
                StringWriter writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                // printStackTrace已包含所有cause的异常信息
                ex.printStackTrace(printWriter);
                // Closing flushes the PrintWriter, so writer holds the complete trace before it is
                // read.
                printWriter.close();
                String result = writer.toString();
                sb.append("--崩溃日志--\n");
                sb.append(result);
                sb.append("\nPID=").append(android.os.Process.myPid());
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty result makes reportCrash skip both logging and upload.
        return "";
    }
}
