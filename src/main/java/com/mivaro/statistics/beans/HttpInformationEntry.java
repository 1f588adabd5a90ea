/*
 * Gathers the measurements of one HTTP request and turns them into a single pipe-delimited line.
 * The constructor stamps startTime, picks signalStrength, makes a traceId and captures the
 * sampling RemoteConfig. While the request runs, callers fill the setters and the public phase
 * timestamps. requestTime comes from setFirstPkgEnd or setEndTime. toString compares requestTime
 * with config.getHttpLatency() to decide whether phase timings and the request head are written or
 * replaced by zero and empty placeholders. It also implements NetworkDiagnosticInfo, so probe
 * results can be stored on it.
 */
package com.mivaro.statistics.beans;

import android.text.TextUtils;

import com.mivaro.statistics.session.RemoteConfig;
import com.mivaro.statistics.system.DeviceInfoUtil;
import com.mivaro.statistics.tools.StatUtils;
import com.mivaro.statistics.tools.StatisticsService;

import java.util.UUID;

public class HttpInformationEntry implements NetworkDiagnosticInfo, DataRecord {

	private String requestHostUrl = "";
	private String statusCode="";
	private String responseHead="";
	private String responseLength="";
	private String exceptionCode="";
	private String exceptionName="";
	private String exceptionInfo="";
	private int maaFast=-1;
	private long requestTime;
	private String signalStrength="";
	
	/**
	 * Callers write the phase timestamps directly, and 0 means not recorded. toString emits a pair
	 * only when its start is positive and its end is not before its start.
	 */
	public long dnsStart = 0;
	public long dnsEnd = 0;
	private long redirectStart = 0;
	public long redirectEnd = 0;
	public long connectStart = 0;
	public long connectEnd = 0;
	public long secureConnStart = 0;
	public long secureConnEnd = 0;
	
	public long sendStart = 0;
	public long sendEnd = 0;
	
	//ttfb start
	public long firstPkgStart = 0;
	//ttfb end
	private long firstPkgEnd = 0; 
	
	public long remainingPkgStart = 0;
	public long remainingPkgEnd = 0;
	
	private String requestHead="";
	private String pingValue ="";
	private String dnsValue ="";
	private String tracerouteValue ="";
	//trace_id
	private String traceId = "";
	//trace_type
	private String traceType = "SDK";
	
	/**
	 * Set in the constructor and replaceable through setStartTime. It is the base for requestTime
	 * and is formatted as the first output field.
	 */
	private long startTime;

	/**
	 * Read once in the constructor and may be null. When it is null, toString always treats the
	 * entry as sampled.
	 */
	RemoteConfig config;
	
	public HttpInformationEntry() {
		startTime = System.currentTimeMillis();
		// signalStrength gets StatisticsService.processName when DeviceInfoUtil.States.PRIMARY
		// equals the service context, and processTag otherwise.
		if (DeviceInfoUtil.States.PRIMARY.equals(StatisticsService.getInstance().context)) {
			this.signalStrength = StatisticsService.processName;
		}else {
			this.signalStrength = StatisticsService.processTag;
		}
		// A random UUID with its dashes removed leaves 32 hex characters. This value is the last
		// output field and is also returned by getHiro_trace_id.
		traceId = UUID.randomUUID().toString().replace("-", "");

		config = StatisticsService.getInstance().getSamplingConfig();
	}
	public String getSignalStrength() {
		return signalStrength;
	}
	
	public void setEndTime(long endTime) {
		// Keeps a requestTime already derived by setFirstPkgEnd. Otherwise requestTime becomes
		// endTime minus startTime, for example 1000 and 1800 give 800.
		if(requestTime != (firstPkgEnd-startTime)) {
			this.requestTime = endTime - startTime;
		}
	}
	
	@Override
	public String getRequestHostUrl() {
		return requestHostUrl;
	}

	public void setRequestHostUrl(String requestHostUrl) {
		String str = StatUtils.reMakeUrl(requestHostUrl);
		// A '|' left in the URL would split its field in the pipe-delimited line that toString
		// builds. A null result is stored as null.
		if(str != null && str.contains("|")) {
			str = str.replace("|", "?");
		}
		this.requestHostUrl = str;
	}
	
	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getResponseHead() {
		return responseHead;
	}

	public void setResponseHead(String responseHead) {
		// Null or empty values are kept as given. Longer text is cut to its first 500 characters
		// plus "END", so an 800-character head is stored as 503 characters.
		if(TextUtils.isEmpty(responseHead) || responseHead.length() <= 500) {
			this.responseHead = responseHead;
		}else {
			this.responseHead = responseHead.substring(0,500) + "END";
		}
			
	}
	
	public String getResponseLength() {
		return responseLength;
	}

	public void setResponseLength(String responseLength) {
		this.responseLength = responseLength;
	}

	@Override
	public String getExceptionCode() {
		return exceptionCode;
	}

	public void setExceptionCode(String exceptionCode) {
		this.exceptionCode = exceptionCode;
	}

	public String getExceptionName() {
		return exceptionName;
	}

	public void setExceptionName(String exceptionName) {
		this.exceptionName = exceptionName;
	}

	public String getExceptionInfo() {
		return exceptionInfo;
	}

	public void setExceptionInfo(String exceptionInfo) {
		this.exceptionInfo = exceptionInfo;
	}
	
	public void setMaaFast(int val) {
		this.maaFast = val;
	}
	
	
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	@Override
	public String getTracerouteValue() {
		return tracerouteValue;
	}
	
	@Override
	public void setTracerouteValue(String tracerouteValue) {
		this.tracerouteValue = tracerouteValue;
	}
	@Override
	public String getDnsValue() {
		return dnsValue;
	}
	
	@Override
	public void setDnsValue(String dnsValue) {
		this.dnsValue = dnsValue;
	}
	@Override
	public String getPingValue() {
		return pingValue;
	}
	
	@Override
	public void setPingValue(String pingValue) {
		this.pingValue = pingValue;
	}

	public String getRequestHead() {
		return requestHead;
	}

	public void setRequestHead(String requestHead) {
		// Uses the same 500-character cap and "END" marker as setResponseHead.
		if(TextUtils.isEmpty(requestHead) || requestHead.length()<=500) {
			this.requestHead = requestHead;
		}else {
			this.requestHead = requestHead.substring(0,500)+"END";
		}
	}
	public long getRequestTime() {
		return requestTime;
	}
	
	public int getMaaFast() {
		return maaFast;
	}

	public long getRedirectStart() {
		return redirectStart;
	}

	public void setRedirectStart(long redirectStart) {
		if (this.redirectStart == 0 ) {
			this.redirectStart = startTime;
		}
	}

	public long getFirstPkgEnd() {
		return firstPkgEnd;
	}

	public void setFirstPkgEnd(long firstPkgEnd) {
		// requestTime becomes the time to the end of the first response packet. For example,
		// startTime 1000 and firstPkgEnd 1350 give 350. A value not after startTime leaves
		// requestTime as it was, but it is still stored.
		if (firstPkgEnd > startTime) {
			this.requestTime = firstPkgEnd - startTime;
		}
		
		this.firstPkgEnd = firstPkgEnd;
	}
	
	public String getHiro_trace_id() {
		return this.traceId;
	}

	public String getHiro_trace_type() {
		return this.traceType;
	}

	/**
	 * These fixed key names pair with the values from getHiro_trace_id and getHiro_trace_type.
	 */
	public String getHiro_trace_id_key() {
		return "hiro_trace_id";
	}

	public String getHiro_trace_type_key() {
		return "hiro_trace_type";
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// The field order is the formatted startTime, url, signalStrength and statusCode, then an
		// empty field, then requestTime, responseLength, responseHead, exceptionCode, maaFast (-1
		// until set), exceptionName and encoded exceptionInfo.
		builder.append(StatUtils.formatTime(startTime)).append("|").append(requestHostUrl).append("|").append(signalStrength).append("|")
				.append(statusCode).append("|")
				.append("|").append(requestTime).append("|").append(responseLength).append("|").append(responseHead).append("|").append(exceptionCode).append("|").append(maaFast).append("|")
				.append(exceptionName).append("|").append(StatUtils.encodeBase64(exceptionInfo));

		String defaultTime = "|0|0";
		//采样率
		boolean isSample = true;
		// Fast requests are not sampled. With httpLatency 1000, a requestTime of 800 writes only
		// placeholders, while 1500 writes the recorded phases.
		if(config != null && requestTime <= config.getHttpLatency()) {
			isSample = false;
		}

		// An inconsistent pair such as dnsStart 100 and dnsEnd 90 is written as "|0|0".
		if (isSample && dnsStart > 0 && dnsEnd >= dnsStart) {
			builder.append("|").append(dnsStart).append("|").append(dnsEnd);
		} else {
			builder.append(defaultTime);
		}

		if (isSample && redirectStart > 0 && redirectEnd >= redirectStart) {
			builder.append("|").append(redirectStart).append("|").append(redirectEnd);
		} else {
			builder.append(defaultTime);
		}

		if (isSample) {
			boolean isConn = connectStart > 0 && connectEnd >= connectStart;
			boolean isSecureConn = secureConnStart > 0 && secureConnEnd >= secureConnStart;
			// When both pairs are valid and the secure handshake started before connect, only the
			// connect pair is kept. For example, connectStart 200 and secureConnStart 150 write
			// the secure pair as "|0|0".
			if (isConn && isSecureConn && connectStart > secureConnStart) {
				isSecureConn = false;
			}

			if (isConn) {
				builder.append("|").append(connectStart).append("|").append(connectEnd);
			} else {
				builder.append(defaultTime);
			}

			if (isSecureConn) {
				builder.append("|").append(secureConnStart).append("|").append(secureConnEnd);
			} else {
				builder.append(defaultTime);
			}
		} else {
			builder.append(defaultTime).append(defaultTime);
		}

		if (isSample && sendStart > 0 && sendEnd >= sendStart) {
			builder.append("|").append(sendStart).append("|").append(sendEnd);
		} else {
			builder.append(defaultTime);
		}

		if (isSample && firstPkgStart > 0 && firstPkgEnd >= firstPkgStart) {
			builder.append("|").append(firstPkgStart).append("|").append(firstPkgEnd);
		} else {
			builder.append(defaultTime);
		}

		if (isSample && remainingPkgStart > 0 && remainingPkgEnd >= remainingPkgStart) {
			builder.append("|").append(remainingPkgStart).append("|").append(remainingPkgEnd);
		} else {
			builder.append(defaultTime);
		}

		// An unsampled entry still writes an empty field here, so the later columns keep their
		// positions.
		if (isSample) {
			builder.append("|").append(StatUtils.encodeBase64(requestHead));
		} else {
			builder.append("|");
		}
		
        // The probe outputs and traceId are appended whether or not the entry was sampled.
        builder.append("|").append(StatUtils.encodeBase64(pingValue))
                .append("|").append(StatUtils.encodeBase64(dnsValue))
                .append("|").append(StatUtils.encodeBase64(tracerouteValue))
                .append("|").append(this.traceId);

		return builder.toString();
	}
}
