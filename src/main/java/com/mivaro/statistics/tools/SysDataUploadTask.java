/*
 * Runnable that builds sys data through the handler's service, sends it to the service URL with
 * sendSampling and logs the boolean result at debug level.
 */
package com.mivaro.statistics.tools;

final class SysDataUploadTask implements java.lang.Runnable{

    final StatisticsService.MessageHandler owner;

    SysDataUploadTask(StatisticsService.MessageHandler handler){
        owner = handler;
    }

    @Override
    public final void run(){
        String data = owner.service.buildSysData();
        StatisticsLog.debug("app get setting per 10min---sys_data upload success="+(owner.service.reporter.sendSampling(data, owner.service.url)));
        return;
    }
}
