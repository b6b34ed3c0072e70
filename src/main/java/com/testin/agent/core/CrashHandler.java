/*
 * Catches uncaught exceptions and reports them as crash records. A report thread builds each
 * record and either passes it to sendReport or saves it. sendReport uploads it together with any
 * pending stored crash, or saves it locally when offline, when the Wi-Fi-only setting blocks
 * sending, or when the upload fails. The volatile reported flag is set by sendReport or
 * ReportThread and polled by reportSync, which holds the crashing thread until reporting ends.
 * Afterward, control passes to the static custom handler or to the default handler captured when
 * the singleton was built.
 */
package com.testin.agent.core;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.testin.agent.TestinUncaughtExceptionHandler;
import com.testin.agent.data.CrashRecord;
import com.testin.agent.data.LocalCrashStore;
import com.testin.agent.payload.JsonPayload;
import com.testin.agent.util.AgentUtils;
import com.testin.agent.util.CrashReporter;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 流程控制
 * <pre/>
 * 接收UncaughtException handler
 * 检查本地存储的Reports
 * 发送或保存
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * When set, uncaughtException calls this after a 2-second pause instead of the earlier default
     * handler.
     */
    public static TestinUncaughtExceptionHandler customHandler;

    Context                        context;
    /**
     * Written by the report thread and polled by the thread in reportSync, hence volatile. The
     * code here only ever sets it to true.
     */
    volatile boolean               reported   = false;
    /**
     * Only reportAsync checks this. reportSync and uncaughtException ignore it.
     */
    boolean                        paused     = false;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Context context) {
        this.context = context;
        // Keeps whichever handler was the default when the instance was created, so
        // uncaughtException can pass the crash on to it.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    private static CrashHandler instance;

    /**
     * Built lazily without synchronization. The context from the first call is kept, and later
     * contexts are ignored.
     */
    public static CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }

    /**
     * 发送crash
     */
    void sendReport(CrashRecord mCrashRecord) {
        JsonPayload mPayload = new JsonPayload();

        // crash
        LocalCrashStore lst = new LocalCrashStore(context);
        // Loaded before the network check so a pending crash can ride along in the same upload.
        JsonPayload cash_list = lst.loadPending();

        // Offline, the record is saved and reported is set, so a caller waiting in reportSync can
        // continue.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            CrashReporter.saveCrash(context, mCrashRecord);
            reported = true;
            return;
        }

        // Sends when on Wi-Fi, or when the config does not limit reports to Wi-Fi. Otherwise the
        // else branch saves the record.
        if (AgentUtils.isWifiConnected() || !AgentState.config.isReportOnlyWifi()) {
            // Type 10 builds a submit payload and 11 an exception payload. Any other type leaves
            // the payload's type and content unset.
            int type = Integer.valueOf(mCrashRecord.getType());
            switch (type) {
                case 10:
                    mPayload.setType("submit");
                    mPayload.setContent(CrashReporter.buildSubmitContent(mCrashRecord));
                    break;
                case 11:
                    mPayload.setType("exception");
                    mPayload.setContent(CrashReporter.buildExceptionContent(mCrashRecord));
                    break;
                default:
                    break;
            }

            JSONArray array = new JSONArray();
            // The current crash goes first, then the pending one if any.
            array.put(mPayload.toJson());
            if (cash_list != null)
                array.put(cash_list.toJson());

            try {
                AgentUtils.setReportTime(null);
                int timeout = DeviceUtils.getTimeout(context);

                String sRet = HttpSender.post(NetworkUtils.buildUrl("/cpi/crash"), array.toString(),
                        "submore", timeout);

                // An empty reply counts as failure. The finally block still sets reported despite
                // the early return.
                if (TextUtils.isEmpty(sRet)) {
                    CrashReporter.saveCrash(context, mCrashRecord);
                    return;
                }

                JSONObject json = new JSONObject(sRet);
                // A reply with en = 0 is success and tells the store the pending upload worked.
                // Any other value saves the current crash and reports the pending upload as
                // failed.
                int ret = json.getInt("en");
                switch (ret) {
                    case 0:
                        if (cash_list != null)
                            lst.onUploadSucceeded(-1);
                        break;
                    default:
                        CrashReporter.saveCrash(context, mCrashRecord);
                        if (cash_list != null)
                            lst.onUploadFailed(-1);
                        break;
                }
            } catch (Exception e) {
                CrashReporter.saveCrash(context, mCrashRecord);
                logException(e);
            } finally {
                // Runs on every path out of the try, so the polling in reportSync ends after an
                // upload attempt.
                reported = true;
            }
        } else {
            CrashReporter.saveCrash(context, mCrashRecord);
            reported = true;
        }
    }

    /**
     * Posts only the stack trace, under key et, with tag sdkcatch and a fixed 30000 ms timeout. It
     * swallows every exception so it can be called from error paths without throwing. It uses
     * AgentState.context, not an instance field.
     */
    public static void logException(Exception e) {
        try {
            if (!(AgentUtils.isWifiConnected() || !AgentState.config.isReportOnlyWifi())) {
                return;
            }

            JSONObject json = new JSONObject();
            json.put("et", AgentUtils.getStackTrace(e));
            String content = json.toString();
            if (NetworkUtils.isNetworkAvailable(AgentState.context)) {
                HttpSender.post(
                        NetworkUtils.buildUrl("/cpi/crash"),
                        content, "sdkcatch", 30000);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Blocks the caller by checking reported every 1 ms. It returns only once the worker thread
     * has set the flag.
     */
    public void reportSync(int type, String message, String stacktrace) {
        if (context == null) {
            logException(new Exception("mContext is null"));
            return;
        }

        AgentUtils.setReportTime(null);
        ReportThread t = new ReportThread(this, type, message, stacktrace);
        t.start();

        while (!reported) {
            try {
                Thread.sleep(1);
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * Does not wait for the result and does nothing while paused.
     */
    public void reportAsync(int type, String message, String stacktrace) {
        if (context == null || paused) {
            return;
        }

        AgentUtils.setReportTime(null);

        AsyncReportThread t = new AsyncReportThread(this, type, message, stacktrace);
        t.start();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A crash after an earlier report has finished kills the process at once.
        if (reported) {
            // 已有crash上报完毕, 直接关闭程序
            Process.killProcess(Process.myPid());
        } else {
            // Type 0, with the full stack trace as the summary and an empty detail.
            reportSync(0,
                    AgentUtils.getStackTrace(ex), "");
        }

        if(customHandler != null){
            try {
                // Waits 2 seconds before calling the custom hook.
                Thread.sleep(2000);
            } catch (Exception e) {
               logException(e);
            }
            customHandler.testinUncaughtException();
        } else if (defaultHandler != null){
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
