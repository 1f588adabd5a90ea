/*
 * Scans the system ANR trace file for the first trace block belonging to this app, stopping early
 * at the header already handled last time. A block starts at a "----- pid N at <date time> -----"
 * header whose next line contains the package name, and ends at a "----- end N -----" line. It is
 * returned as a key/value pair of a compact timestamp and the block text.
 */
package com.mivaro.statistics.system;

import android.content.Context;

import com.mivaro.statistics.beans.KeyValuePair;
import com.mivaro.statistics.tools.StatisticsLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AnrTraceReader {

    /**
     * 读取anr文件
     *
     * @param context 上下文
     * @param preAnrHeadAttribution 上次已处理的anr起始行
     */
    public static List<KeyValuePair> readAnrTraces(Context context, String preAnrHeadAttribution) {
        File anrFile = new File("/data/anr/traces.txt");
        List<KeyValuePair> resultList = null;
        //文件不存在
        if (!anrFile.exists()) {
            // Null signals a missing file; every other path returns a list, which is empty when no
            // block is found or reading fails.
            return null;
        }
        resultList = new ArrayList<KeyValuePair>();
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = null;
        boolean isAnr = false;
        String anrTime = "";
        try {
            FileInputStream inputStream = new FileInputStream(anrFile);
            InputStreamReader inputReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputReader);
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                // The header pattern is anchored to the whole line, so group() is the full header
                // text that is compared with preAnrHeadAttribution.
                Pattern anrHeadAttribution = Pattern
                        .compile("^-{3,} pid [0-9]+ at \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} -{3,}$",
                                Pattern.CASE_INSENSITIVE);
                Matcher anrHeadAttributionMatcher = anrHeadAttribution.matcher(tempString);
                //可能是异常堆栈信息的开始行
                if (anrHeadAttributionMatcher.find()) {
                    StatisticsLog.debug("matcher:" + anrHeadAttributionMatcher.group());
                    //当前anr起始行与上次的相同，直接结束
                    if (anrHeadAttributionMatcher.group().equals(preAnrHeadAttribution)) {
                        break;
                    }
                    //否则认为是下一个新的anr信息块，清空之前的信息
                    buffer.setLength(0);
                    String nextLine = reader.readLine();
                    //校验异常属性
                    if (nextLine != null && nextLine.contains(context.getPackageName())) {
                        Pattern dateTime = Pattern
                                .compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}", Pattern.CASE_INSENSITIVE);
                        String time = anrHeadAttributionMatcher.group();
                        Matcher dateTimeMatcher = dateTime.matcher(time);
                        anrTime = "";
                        if (dateTimeMatcher.find()) {
                            // A header time "YYYY-MM-DD hh:mm:ss" becomes "YYYYMMDDhhmmss000",
                            // with "000" appended.
                            anrTime = dateTimeMatcher.group().replace("-", "").replace(":", "").replace(" ", "") + "000";
                        }
                        //添加首行
                        buffer.append(tempString).append('\n');
                        //添加第二行
                        buffer.append(nextLine).append('\n');
                        isAnr = true;
                        continue;
                    }
                }

                //未发现异常信息头部
                if (!isAnr) {
                    continue;
                }

                //匹配anr堆栈结束行
                Pattern anrEndAttribution = Pattern
                        .compile("^-{3,} end [0-9]+ -{3,}$", Pattern.CASE_INSENSITIVE);
                Matcher anrEndAttributionMatcher = anrEndAttribution.matcher(tempString);
                //保存当前行
                buffer.append(tempString).append('\n');
                //anr结束，保存收集信息
                if (anrEndAttributionMatcher.find()) {
                    KeyValuePair bean = new KeyValuePair();
                    bean.setKey(anrTime);
                    bean.setValue(buffer.toString());
                    resultList.add(bean);
                    // Breaking at the first end line means the list holds at most one block.
                    break;
                }
            }
            StatisticsLog.debug("Matcher size:" + resultList.size());
            reader.close();
        } catch (FileNotFoundException e) {
            StatisticsLog.error("catchAnrInfo:FileNotFoundException");
        } catch (IOException e) {
            StatisticsLog.error("catchAnrInfo:IOException");
        }

        return resultList;
    }
}
