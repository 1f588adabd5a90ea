/*
 * Runs the system ping binary with five echo requests against a host and returns its output as
 * text. When both the reply size and the average round-trip time can be parsed, a derived speed is
 * appended. Standard output comes first, then the speed line, then standard error; an exception
 * adds a short "Ping Fail" line after whatever was already built. ping is static, so the
 * getInstance object holds nothing.
 */
package com.mivaro.statistics.tools.traceroute;

import com.mivaro.statistics.tools.StatisticsLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;

/**
 * ping检查
 */
public final class PingChecker {
    private static PingChecker instance;

    public static PingChecker getInstance() {
        if (null == instance) {
            instance = new PingChecker();
        }
        return instance;
    }

    public static String ping(String host) {
        StringBuilder resultBuilder = new StringBuilder();
        Process process = null;
        BufferedReader successReader = null;
        BufferedReader errorReader = null;

        try {
            String command = "/system/bin/ping -c 5 " + host;
            process = Runtime.getRuntime().exec(command);
            // waitFor blocks until ping exits and returns its exit code; a non-zero code adds the
            // unreachable line, but the output is still read below.
            if (process.waitFor() != 0) {
                resultBuilder.append("Ping Fail: Host unreachable\n");
            }

            successReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line;
            float spendTime = 0;
            float totalSize = 0;
            while ((line = successReader.readLine()) != null) {
                resultBuilder.append(line).append("\n");

                // 传输速率
                try {
                    // Takes the number before " bytes from " on the first reply, e.g. "64 bytes
                    // from host: icmp_seq=1 ..." gives 64. Each near-zero check lets its value be
                    // parsed only once, and parse errors on a line are ignored.
                    if (Math.abs(totalSize) < 0.001 && line.contains(" bytes from ")) {
                        totalSize = Float.parseFloat(line.substring(0, line.indexOf(" bytes from ")).trim());
                    }

                    // Parses a summary such as "rtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms": split
                    // on "=", require the second label to be "avg", then take the second number,
                    // here 3.4.
                    if (Math.abs(spendTime) < 0.001 && line.contains("avg")) {
                        String[] times = line.split("=");
                        if (times.length == 2) {
                            String[] timePre = times[0].trim().split("/");
                            String[] timeEnd = times[1].trim().split("/");
                            if ("avg".equals(timePre[1])) {
                                spendTime = Float.parseFloat(timeEnd[1]);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
            // The speed is one reply's size over the average round trip. With 64 bytes and 3.4 ms
            // this gives 0.0625 KB / 0.0034 s, about 18.382 KB/s. It is skipped when either value
            // is still zero.
            if (totalSize > 0 && spendTime > 0) {
                // 转换速率b -> KB
                float averageSize = totalSize / 1024;
                // 转换时间ms - > s
                spendTime = spendTime / 1000;
                String speed = String.format("%.3f", averageSize / spendTime);
                resultBuilder.append("speed: ").append(speed).append(" KB/s");
            }

            resultBuilder.append("\n");
            while ((line = errorReader.readLine()) != null) {
                resultBuilder.append(line).append("\n");
            }
        } catch (UnknownHostException e) {
            // UnknownHostException must precede IOException because it is a subclass; each failure
            // text is appended after any output already collected.
            resultBuilder.append("Ping Fail: Unknown Host");
        } catch (IOException e) {
            resultBuilder.append("Ping Fail: IOException");
        } catch (InterruptedException e) {
            resultBuilder.append("Ping Fail: InterruptedException");
        } finally {
            // Both readers are closed and the process destroyed on every path, including after an
            // exception.
            try {
                if (null != successReader) {
                    successReader.close();
                }

                if (null != errorReader) {
                    errorReader.close();
                }
            } catch (IOException e) {
                StatisticsLog.error("netcheck ping close reader failure, " + e.getMessage());
            }

            if (null != process) {
                process.destroy();
            }
        }
        return resultBuilder.toString();
    }
}
