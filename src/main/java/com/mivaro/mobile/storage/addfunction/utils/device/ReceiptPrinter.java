/*
 * Collects receipt content in an ordered queue of items and then prints it in one job. Each item
 * is either a list of text lines with a scale type, or a count of blank lines to feed. The append
 * methods add to the queue. doPrint starts the SDK Progress, whose doPrint callback walks the
 * queue in order: it sets the format for each text item, wraps each line to 32 width units and
 * prints it. The queue is cleared when that callback ends, even after an error.
 */
package com.mivaro.mobile.storage.addfunction.utils.device;

import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.ReqeustException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ReceiptPrinter {
    /**
     * Scale types 1 to 9 choose the format in setPrintFormat; any value must stay below 0x80,
     * because that bit marks feed items.
     */
    public static final int PRINT_TYPE_1X1 = 1;

    public static final int PRINT_TYPE_1X2 = 2;

    public static final int PRINT_TYPE_1X3 = 3;

    public static final int PRINT_TYPE_2X1 = 4;

    public static final int PRINT_TYPE_2X2 = 5;

    public static final int PRINT_TYPE_2X3 = 6;

    public static final int PRINT_TYPE_3X1 = 7;

    public static final int PRINT_TYPE_3X2 = 8;

    public static final int PRINT_TYPE_3X3 = 9;

    /**
     * Holds either text lines printed at one scale type, or a feed count whose type has bit 0x80
     * set and whose lines are null.
     */
    class PrintItem {
        int type;
        ArrayList<String> lines;

        public PrintItem(int type, ArrayList<String> lines) {
            this.type = type;
            this.lines = lines;
        }

        /**
         * Packs the count into the low 7 bits: appendFeed(5) gives 0x85, and the callback feeds
         * 0x85 & 0x7f = 5 lines. Only counts 0 to 127 survive the mask.
         */
        public PrintItem(int feeds) {
            this.type = 0x80 | feeds;
            this.lines = null;
        }
    }

    /**
     * Breaks one logical line into pieces of at most 32 width units and drops CR and LF. For
     * example, 40 ASCII characters give pieces of 32 and 8, and 20 wide characters (2 units each)
     * give 16 and 4.
     */
    private static List<String> splitPrintLine(String line) {
        int n = 0;
        StringBuffer buf = new StringBuffer();
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < line.length(); i++) {
            int ch = line.codePointAt(i);
            if ((ch == '\r') || (ch == '\n'))
                continue;

            // Code points below 256 count as one unit and all others count as two.
            int size = ch < 256 ? 1 : 2;
            // Starts a new piece when the next character would push the running width past 32.
            if (n + size > 32) {
                lines.add(buf.toString());
                n = 0;
                buf.delete(0, buf.length());
            }
            n += size;
            buf.append(line.charAt(i));
        }
        // The last piece is always added, so an empty input still yields one empty string and
        // prints a blank line.
        lines.add(buf.toString());

        return lines;
    }

    /**
     * Created eagerly with the class; the constructor is private, so getInstance is the only way
     * to get an instance.
     */
    private static ReceiptPrinter instance = new ReceiptPrinter();
    /**
     * Shared by the append methods, which add to it, and by the progress callback, which reads it
     * and then clears it.
     */
    private ArrayList<PrintItem> printContent = new ArrayList<PrintItem>();

    private ReceiptPrinter() {
    }

    /**
     * 打印机
     */
    private Printer.Progress progress = new Printer.Progress() {
        @Override
        public void doPrint(Printer printer) {
            try {
                for (PrintItem item : printContent) {
                    // Feed items are recognised by bit 0x80 and need no format change.
                    if ((item.type & 0x80) == 0x80)
                        printer.feedLine(item.type & 0x7f);
                    else {
                        // The format is set again for every text item, so a scaled item does not
                        // carry over to the next 1x1 item.
                        ReceiptPrinter.this.setPrintFormat(printer, item.type);
                        for (String s : item.lines)
                            for (String sline : ReceiptPrinter.splitPrintLine(s))
                                printer.println(sline);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, so a job that throws part way is dropped rather
                // than printed twice.
                printContent.clear();
            }
        }

        @Override
        public void onFinish(int result) {
        }

        @Override
        public void onCrash() {
        }
    };

    public static ReceiptPrinter getInstance() {
        return instance;
    }

    /**
     * Sets the ASCII and Hz scales to the same factors. Type 1 and any value not listed fall to
     * 1x1.
     */
    private void setPrintFormat(Printer printer, int type) throws Exception {
        Printer.Format format = new Printer.Format();
        switch (type) {
            case PRINT_TYPE_1X2:
                format.setAscScale(Printer.Format.ASC_SC1x2);
                format.setHzScale(Printer.Format.HZ_SC1x2);
                printer.setFormat(format);
                break;
            case PRINT_TYPE_1X3:
                format.setAscScale(Printer.Format.ASC_SC1x3);
                format.setHzScale(Printer.Format.HZ_SC1x3);
                printer.setFormat(format);
                break;
            case PRINT_TYPE_2X1:
                format.setAscScale(Printer.Format.ASC_SC2x1);
                format.setHzScale(Printer.Format.HZ_SC2x1);
                printer.setFormat(format);
                break;
            case PRINT_TYPE_2X2:
                format.setAscScale(Printer.Format.ASC_SC2x2);
                format.setHzScale(Printer.Format.HZ_SC2x2);
                printer.setFormat(format);
                break;
            case PRINT_TYPE_2X3:
                format.setAscScale(Printer.Format.ASC_SC2x3);
                format.setHzScale(Printer.Format.HZ_SC2x3);
                printer.setFormat(format);
                break;
            case PRINT_TYPE_3X1:
                format.setAscScale(Printer.Format.ASC_SC3x1);
                format.setHzScale(Printer.Format.HZ_SC3x1);
                printer.setFormat(format);
                break;
            case PRINT_TYPE_3X2:
                format.setAscScale(Printer.Format.ASC_SC3x2);
                format.setHzScale(Printer.Format.HZ_SC3x2);
                printer.setFormat(format);
                break;
            case PRINT_TYPE_3X3:
                format.setAscScale(Printer.Format.ASC_SC3x3);
                format.setHzScale(Printer.Format.HZ_SC3x3);
                printer.setFormat(format);
                break;
            case PRINT_TYPE_1X1:
            default:
                format.setAscScale(Printer.Format.ASC_SC1x1);
                format.setHzScale(Printer.Format.HZ_SC1x1);
                printer.setFormat(format);
        }

    }

    /**
     * Wraps one string in a new list and queues it as one item.
     */
    public void appendLine(int type, String content) {
        ArrayList<String> lines = new ArrayList<String>();
        lines.add(content);
        this.appendLines(type, lines);
    }

    public void appendLine(String content) {
        this.appendLine(ReceiptPrinter.PRINT_TYPE_1X1, content);
    }

    /**
     * Copies the caller's list into a new one, so later changes to that list do not change the
     * queued item.
     */
    public void appendLines(int type, List<String> content) {
        ArrayList<String> lines = new ArrayList<String>();
        lines.addAll(content);
        PrintItem item = new PrintItem(type, lines);
        printContent.add(item);
    }

    public void appendLines(List<String> content) {
        this.appendLines(ReceiptPrinter.PRINT_TYPE_1X1, content);
    }

    /**
     * Queues a blank-line feed item; see PrintItem(int) for the allowed range.
     */
    public void appendFeed(int lines) {
        PrintItem item = new PrintItem(lines);
        printContent.add(item);
    }

    /**
     * Does nothing when the queue is empty. A request error is logged and the queue is
     * cleared.
     */
    public void doPrint() {
        try {
            if (!printContent.isEmpty()) {
                progress.start();
            }
        } catch (ReqeustException e) {
            e.printStackTrace();
            printContent.clear();
        }
    }
}
