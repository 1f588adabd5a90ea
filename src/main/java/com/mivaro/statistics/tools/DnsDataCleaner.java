/*
 * Runnable that reports the service's DNS data together with its sys data and URL. It calls
 * saveDnsData() when the send returns false, and then always removes the stored "dns_data" entry.
 */
package com.mivaro.statistics.tools;

final class DnsDataCleaner implements java.lang.Runnable{

    final StatisticsService service;

    DnsDataCleaner(StatisticsService statisticsService){
        service = statisticsService;
    }

    @Override
    public final void run(){
        if(!service.reporter.sendDnsHijack(service.sysData, service.dnsData, service.url)){
            service.saveDnsData();
        }
        StatisticsLog.debug("--deletesaveddata-dns_data-");
        service.prefs.removeValue("dns_data");
        return;
    }

}
