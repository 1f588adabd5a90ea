/*
 * Runnable that passes its stored target and name to HookUtils.updateNetExchange on whichever
 * thread runs it. Any Throwable, errors included, is caught and logged at debug level, so the task
 * never propagates a failure to that thread.
 */
package com.mivaro.statistics.tools;

import com.mivaro.maa.log.LogUtil;
import com.mivaro.maa.utils.HookUtils;

final class HookTask implements Runnable {

    final StatisticsService.ConnBroadcastReceiver receiver;

    final String hookTarget;

    final String hookName;

    HookTask(StatisticsService.ConnBroadcastReceiver r, String target, String name){
        receiver = r;
        hookTarget = target;
        hookName = name;
    }

    @Override
    public final void run() {
        try{
            HookUtils.updateNetExchange(hookTarget, hookName);
        }catch(Throwable throwable){
            LogUtil.debug("ConnBroadcastReceiver", "localThrowable:"+throwable.getMessage());
        }
        return;
    }
}
