/*
 * Wraps the device SDK's built-in scanner and the queued receipt printer behind one lazily created
 * singleton. Scanning registers a caller's listener and then starts the scanner; stopScan detaches
 * the listener before stopping it. print() fills the shared ReceiptPrinter queue with a fixed
 * settlement layout and then sends it. isP990 checks the running device's model string.
 */
package com.mivaro.mobile.storage.addfunction.utils.device;

import android.os.Build;
import android.text.TextUtils;

import com.landicorp.android.eptapi.device.InnerScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理【打印机/扫描器】
 */
public class DeviceManager {

    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static DeviceManager m_instance = null;
    /**
     * The same object ReceiptPrinter.getInstance returns, so lines queued here share one print
     * queue with every other caller.
     */
    ReceiptPrinter m_printer = null;

    private DeviceManager() {
        m_printer = ReceiptPrinter.getInstance();
    }

    public static DeviceManager getInstance() {
        if (m_instance == null) {
            m_instance = new DeviceManager();
        }
        return m_instance;
    }

    /**
     * 扫码
     */
    public void scan(InnerScanner.OnScanListener listener) {
        // Passes a fixed scan time of 1 to the private overload; the unit is whatever
        // InnerScanner.start expects.
        int scanTime = 1;
        scan(listener, scanTime);
    }

    /**
     * 扫码
     * 
     * @param scanTime 扫码时间
     */
    private void scan(InnerScanner.OnScanListener listener, int scanTime) {
        // The listener is set before start so a result that arrives right after the scanner starts
        // already has a receiver.
        InnerScanner.getInstance().setOnScanListener(listener);
        InnerScanner.getInstance().start(scanTime);
    }

    /**
     * 停止扫码
     */
    public void stopScan() {
        // Removes the listener first, then stops the scanner.
        InnerScanner.getInstance().stopListen();
        InnerScanner.getInstance().stop();
    }

    /**
     * Queues a title at 1x2 scale, a header block, a summary table and eight detail rows, each as
     * its own print item. Each item is 1x1 unless a type is given. Nothing is printed until
     * doPrint at the end.
     */
    public void print() {
        m_printer.appendLine(ReceiptPrinter.PRINT_TYPE_1X2, "SETTLE");
        m_printer.appendLine("================================");
        List<String> listContent = new ArrayList<String>();
        listContent.add("Merchants：LANDI");
        listContent.add("MerchantsID：255356666");
        listContent.add("Terminal：1234567");
        listContent.add("BatchNO：000008");
        listContent.add("Date:2013/11/12");
        listContent.add("Time:16:17:18");
        m_printer.appendLines(listContent);

        m_printer.appendLine("");

        m_printer.appendLine(" TYPE        SUM       AMT");
        m_printer.appendLine("================================");
        m_printer.appendLine("purchase       8         80.00");
        m_printer.appendLine("purchaseVoid   0         00.00");

        m_printer.appendLine("");

        m_printer.appendLine(ReceiptPrinter.PRINT_TYPE_1X2, "        detail");

        m_printer.appendLine("serialNO  Type  cardNO   amt  date");
        m_printer.appendLine("================================");
        m_printer.appendLine("00001 S 620085******9119 10.00 2013/11/12");
        m_printer.appendLine("00001 S 620085******9119 10.00 2013/11/12");
        m_printer.appendLine("00001 S 620085******9119 10.00 2013/11/12");
        m_printer.appendLine("00001 S 620085******9119 10.00 2013/11/12");
        m_printer.appendLine("00001 S 620085******9119 10.00 2013/11/12");
        m_printer.appendLine("00001 S 620085******9119 10.00 2013/11/12");
        m_printer.appendLine("00001 S 620085******9119 10.00 2013/11/12");
        m_printer.appendLine("00001 S 620085******9119 10.00 2013/11/12");

        // Five blank feed lines go after the last row; doPrint then sends the whole queue, which
        // is emptied afterwards.
        m_printer.appendFeed(5);
        m_printer.doPrint();
    }

    /**
     * 判断是否为P990机型
     * 
     * @return 是-true,其他-false
     */
    public boolean isP990() {
        // True only when Build.MODEL is non-empty and equals the fixed model name, ignoring case;
        // an empty or null model gives false.
        return TextUtils.isEmpty(Build.MODEL) || !Build.MODEL.equalsIgnoreCase("P990") ? false : true;
    }
}
