/*
 * Shared accessors for ping, DNS and traceroute results, plus the exception code and host URL that
 * diagnostics read.
 */
package com.mivaro.statistics.beans;

public interface NetworkDiagnosticInfo {
	public String getDnsValue();
	public void setDnsValue(String dnsValue);
	public void setPingValue(String pingValue);
	public String getPingValue();
	public String getExceptionCode();
	public String getRequestHostUrl();
	public String getTracerouteValue();
	public void setTracerouteValue(String tracerouteValue);
}
