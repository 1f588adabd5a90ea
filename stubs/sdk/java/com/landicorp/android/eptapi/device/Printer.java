// Stand-in for the Landi POS SDK (com.landicorp.android.eptapi): the receipt printer. There is no
// paper here; a print job runs its Progress and the lines go to the log.
package com.landicorp.android.eptapi.device;

import android.util.Log;

import com.landicorp.android.eptapi.exception.ReqeustException;

public class Printer {
    public static final int ERROR_NONE = 0;

    public static class Format {
        public static final int ASC_SC1x1 = 0, ASC_SC1x2 = 1, ASC_SC1x3 = 2, ASC_SC2x1 = 3, ASC_SC2x2 = 4,
                ASC_SC2x3 = 5, ASC_SC3x1 = 6, ASC_SC3x2 = 7, ASC_SC3x3 = 8;
        public static final int HZ_SC1x1 = 0, HZ_SC1x2 = 1, HZ_SC1x3 = 2, HZ_SC2x1 = 3, HZ_SC2x2 = 4,
                HZ_SC2x3 = 5, HZ_SC3x1 = 6, HZ_SC3x2 = 7, HZ_SC3x3 = 8;
        int ascScale, hzScale;

        public void setAscScale(int scale) {
            ascScale = scale;
        }

        public void setHzScale(int scale) {
            hzScale = scale;
        }
    }

    /** One print job: doPrint fills the printer, then onFinish reports the result. */
    public static abstract class Progress {
        public abstract void doPrint(Printer printer) throws Exception;

        public abstract void onFinish(int result);

        public abstract void onCrash();

        public void start() throws ReqeustException {
            try {
                doPrint(new Printer());
            } catch (Exception e) {
                onCrash();
                return;
            }
            onFinish(ERROR_NONE);
        }
    }

    private Format format = new Format();

    public void setFormat(Format format) throws ReqeustException {
        this.format = format;
    }

    public void println(String line) throws ReqeustException {
        Log.i("Printer", line);
    }

    public void feedLine(int lines) throws ReqeustException {
        for (int i = 0; i < lines; i++) {
            Log.i("Printer", "");
        }
    }
}
