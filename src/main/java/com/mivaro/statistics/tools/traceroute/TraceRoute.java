/*
 * Runs a traceroute executable against each given address and returns the combined text output.
 * traceroute() first makes sure the executable exists in the app's private files directory. Only
 * when it is missing does it copy it from the bundled assets and chmod it owner-executable. It
 * then runs the executable once per address through execCommand(), which collects the process's
 * standard output followed by its error output. Failures are logged through StatisticsLog instead
 * of being thrown, so callers get whatever text was gathered, possibly an empty string.
 */
package com.mivaro.statistics.tools.traceroute;

import android.content.Context;

import com.mivaro.statistics.tools.StatisticsLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public final class TraceRoute {

    private static TraceRoute instance = null;

    /**
     * 获取实例对象
     * @return instance
     */
    public static TraceRoute getInstance() {
        if (instance == null) {
            instance = new TraceRoute();
        }
        return instance;
    }

    /**
     * traceroute
     * @param context 上下文对象
     * @param addressArray 访问网络的ip
     * @return 链路结果
     */
    public static String traceroute(Context context, InetAddress[] addressArray) {
        StringBuffer message = new StringBuffer();
        try {
            String traceroutePath = context.getApplicationContext().getFilesDir().getAbsolutePath();
            FileInputStream fi = null;
            try {
                // Opening succeeds only if the executable was already copied; the stream is then
                // closed at once and nothing is copied again.
                fi = context.openFileInput("traceroute");
                try {
                    fi.close();
                } catch (IOException e) {

                }
            } catch (FileNotFoundException e) {
                try {
                    // The buffer is sized from available() and filled with one read(), then
                    // written to a private file under the same name as the asset.
                    InputStream in = context.getAssets().open("traceroute");
                    int length = in.available();
                    byte[] buffer = new byte[length];
                    in.read(buffer);
                    in.close();

                    FileOutputStream fout = context.openFileOutput("traceroute", Context.MODE_PRIVATE);
                    fout.write(buffer);
                    fout.close();
                    // Only the owner may run the file; if any copy step throws, it is logged and
                    // the loop below still tries to run the path.
                    execCommand("chmod 700 " + traceroutePath + "/traceroute");
                } catch (Exception e2) {
                    StatisticsLog.error("netcheck varifyFile failure, " + e2.getMessage());
                }
            }

            traceroutePath = context.getApplicationContext().getFilesDir().getAbsolutePath();
            for (InetAddress address : addressArray) {
                // Example: with two addresses, where the first yields three lines and the second
                // none, the result is three newline-terminated lines plus one blank separator
                // line. A null array throws inside the try, so the result is empty.
                List<String> result = execCommand(traceroutePath + "/traceroute -n -I  -q 1 " + address.getHostAddress());
                for (String info : result) {
                    message.append(info).append("\n");
                }
                message.append(result.size() > 0 ? "\n" : "");
            }
        } catch (Exception e) {
            StatisticsLog.error("netcheck tracert failure, " + e.getMessage());
        }
        return message.toString();
    }

    /**
     * 执行cmd命令
     * @param cmd cmd命令
     * @return 命令执行结果
     */
    private static List<String> execCommand(String cmd) {
        List<String> result = new ArrayList<>();
        BufferedReader reader = null;
        InputStream inputStream = null;
        Process process = null;
        try {
            // exec(String) splits the command on whitespace, so the double space before -q does
            // not create an empty argument.
            process = Runtime.getRuntime().exec(cmd);
            inputStream = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String info = "";
            // Standard output is read to its end before standard error, so error lines always
            // follow output lines in the returned list.
            while ((info = reader.readLine()) != null) {
                result.add(info);
            }
            reader.close();
            inputStream = process.getErrorStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            info = "";
            while ((info = reader.readLine()) != null) {
                result.add(info);
            }
            reader.close();
        } catch (IOException e) {
            StatisticsLog.error("netcheck trace exe failure, " + e.getMessage());
        } finally {
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                    StatisticsLog.error("netcheck trace exe failure, " + e.getMessage());
                }
            }
        }
        return result;
    }

}
