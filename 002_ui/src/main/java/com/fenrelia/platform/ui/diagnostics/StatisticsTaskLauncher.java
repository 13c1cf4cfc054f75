/*
 * Sends statistics requests off the calling thread. Each method builds a new request object with
 * the given context and calls send on it inside a task on a shared cached thread pool. Because
 * every call creates its own request, parameter tables are never shared between sends. Calls
 * return at once, and no result or error reaches the caller. Tasks may run in parallel, so two
 * launches have no guaranteed order.
 */
package com.fenrelia.platform.ui.diagnostics;

import android.content.Context;

import com.fenrelia.platform.ui.diagnostics.register.RegisterStatRequest;
import com.fenrelia.platform.ui.diagnostics.stat.Cmd1StatRequest;
import com.fenrelia.platform.ui.diagnostics.stat.Cmd2StatRequest;
import com.fenrelia.platform.ui.diagnostics.stat.Cmd3StatRequest;
import com.fenrelia.platform.ui.diagnostics.stat.Cmd4StatRequest;
import com.fenrelia.platform.ui.diagnostics.stat.Cmd5StatRequest;
import com.fenrelia.platform.ui.diagnostics.stat.ErrorLogStatRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***
 * fenrelia 网络请求发起工具，此工具将创建子线程
 * 异步发送网络请求
 */
public class StatisticsTaskLauncher {

    /**
     * The cached pool reuses idle threads and creates new ones when none are free, so a burst of
     * launches can run many threads at once.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Sends a Cmd1StatRequest; the methods below follow the same pattern, each with its own
     * request class.
     */
    public static void launchStartup(final Context context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cmd1StatRequest task = new Cmd1StatRequest(context);
                task.send();
            }
        });
    }

    public static void onEnterUserCenter(final Context context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cmd4StatRequest task = new Cmd4StatRequest(context);
                task.send();
            }
        });
    }

    public static void onEnterAppCenter(final Context context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cmd5StatRequest task = new Cmd5StatRequest(context);
                task.send();
            }
        });
    }

    public static void launchHeartbeat(final Context context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cmd3StatRequest task = new Cmd3StatRequest(context);
                task.send();
            }
        });
    }


    public static void launchOnline(final Context context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cmd2StatRequest task = new Cmd2StatRequest(context);
                task.send();
            }
        });
    }

    /**
     * cmd and type are passed unchanged to RegisterStatRequest.
     */
    public static void submitCommand(final Context context, final int cmd, final int type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RegisterStatRequest task = new RegisterStatRequest(context, cmd, type);
                task.send();
            }
        });
    }

    /**
     * The log text is passed unchanged to ErrorLogStatRequest. Reporting is asynchronous, so
     * nothing is sent if the process ends before the task runs.
     */
    public static void reportCrash(final Context context, final String log) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ErrorLogStatRequest task = new ErrorLogStatRequest(context, log);
                task.send();
            }
        });
    }
}
