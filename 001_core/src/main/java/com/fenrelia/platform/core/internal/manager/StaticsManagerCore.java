/*
 * Sends statistic reports without blocking the caller by queuing each one on a shared thread pool.
 * Both methods capture their arguments in a Runnable and return immediately, and the API call's
 * result is discarded, so callers get no success or failure signal.
 */
package com.fenrelia.platform.core.internal.manager;

import com.fenrelia.platform.core.internal.request2.EnterStatApi;
import com.fenrelia.platform.core.internal.request2.StatApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StaticsManagerCore {

    /**
     * A cached pool creates threads on demand and reuses idle ones; it is shared by both methods
     * and never shut down here.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Reports through StatApi, passing staticsTypeId as the type argument.
     */
    public static void sendEnterGameSuccessStatics(final int merchantid, final long appId, final String appKey, final int gameId, final int serverId, final String nickname, final int staticsTypeId, final int channelId, final String imei) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StatApi task = new StatApi();
                task.stat(merchantid, appId, appKey, gameId, serverId, nickname, staticsTypeId, channelId, imei);
            }
        });
    }

    /**
     * Reports through EnterStatApi, passing gameType where the other method passes staticsTypeId.
     */
    public static void sendEnteredGameStatics(final int merchantid, final long appId, final String appKey, final int gameId, final int serverId, final String nickname, final int gameType, final int channelId, final String imei) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                EnterStatApi task = new EnterStatApi();
                task.enterStat(merchantid, appId, appKey, gameId, serverId, nickname, gameType, channelId, imei);
            }
        });
    }
}
