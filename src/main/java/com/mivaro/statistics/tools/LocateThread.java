/*
 * Runs one location lookup against the locator's ipLookupUrl on its own thread and reports the
 * outcome to the locator's handler. Success sends a message with what 6 and a
 * "country&province&city" string. Failures send what 7 with a code string, either from a catch
 * block or, when no catch has run, from the finally block.
 */
package com.mivaro.statistics.tools;

import android.os.Message;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class LocateThread extends Thread {
	final IpLocator locator;


	LocateThread(IpLocator locator) {
		this.locator = locator;
	}
	@Override
	public final void run() {
		// while true, the finally block reports serverSettings as the failure code
		boolean noTraceSet = true;
		String serverSettings = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			// Connect and socket-read timeouts are both 20000 ms. When they expire, the timeout
			// exceptions mapped to codes below are raised.
			httpclient.getParams().setParameter("http.connection.timeout", 20000);
			httpclient.getParams().setParameter("http.socket.timeout", 20000);
			HttpGet httpget = new HttpGet(LocateThread.this.locator.ipLookupUrl);
			HttpResponse getResponse = httpclient.execute(httpget);
			StatusLine status = getResponse.getStatusLine();
			int statusCode = status.getStatusCode();
			// The status code is kept as the fallback report. A non-200 reply such as 404 skips
			// the body, and the finally block sends "404".
			serverSettings = Integer.toString(statusCode);
			if (statusCode == 200) {
				HttpEntity getResponseEntity = getResponse.getEntity();
				String responseBody = EntityUtils.toString(getResponseEntity);
				StatisticsLog.debug("locatePosition=" + responseBody);
				JSONObject response = new JSONObject(responseBody);
				// A "ret" other than 1 makes the finally block send "197". A missing key throws
				// JSONException, which maps to "198".
				if (response.getInt("ret") == 1) {
					noTraceSet = false;
					String country = response.getString("country");
					String province = response.getString("province");
					province = IpLocator.stripProvinceSuffix(province);
					String city = response.getString("city");
					city = IpLocator.normalizeCityName(city);
					// Example: country A, province B and city C give "A&B&C", after province and
					// city pass through the IpLocator helpers.
					String position = country + "&" + province + "&" + city;
					Message message = new Message();
					message.obj = position;
					message.what = 6;
					LocateThread.this.locator.handler.sendMessage(message);
				} else {
					serverSettings = "197";
				}
			}
		} catch (ClientProtocolException e) {
			serverSettings = "104";
			noTraceSet = false;
			Message message = new Message();
			message.obj = serverSettings;
			message.what = 7;
			this.locator.handler.sendMessage(message);
		} catch (IOException e) {
			// Unknown host gives "101", socket read timeout "103", connect timeout "102", and any
			// other IOException "199". The order of the instanceof checks decides the code for an
			// exception matching more than one type.
			if (e instanceof UnknownHostException) {
				serverSettings = "101";
			} else if (e instanceof SocketTimeoutException) {
				serverSettings = "103";
			} else if (e instanceof ConnectTimeoutException) {
				serverSettings = "102";
			} else {
				serverSettings = "199";
			}
			noTraceSet = false;
			Message message = new Message();
			message.obj = serverSettings;
			message.what = 7;
			this.locator.handler.sendMessage(message);
		} catch (JSONException e) {
			serverSettings = "198";
			noTraceSet = false;
			Message message = new Message();
			message.obj = serverSettings;
			message.what = 7;
			this.locator.handler.sendMessage(message);
		} catch (Exception e) {
			serverSettings = "198";
			noTraceSet = false;
			Message message = new Message();
			message.obj = serverSettings;
			message.what = 7;
			this.locator.handler.sendMessage(message);
		} finally {
			if (noTraceSet) {
				Message message = new Message();
				message.obj = serverSettings;
				message.what = 7;
				this.locator.handler.sendMessage(message);
			}
		}
	}
}
