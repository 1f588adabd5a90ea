/*
 * Wraps each BitmapFactory decode overload in a static method with the same parameters, so callers
 * can be sent here and timed. When StatUtils.needCollectCodePerf() is false the call goes straight
 * to BitmapFactory. Otherwise startRecord creates a CodePerfData tagged BITMAP, "BitmapFactory"
 * and the decode name, the decode runs, and finishRecord closes the record and hands it to
 * syncList. syncList appends to SNInstrumentation.mCodePerfList, the list JSONInstrumentation also
 * fills, and sends message 10 to StatisticsService's handler once the list holds more than 100
 * entries.
 */
package com.mivaro.statistics.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.TypedValue;

import com.mivaro.statistics.beans.CodePerfData;

import java.io.FileDescriptor;
import java.io.InputStream;

/**
 * BitmapFactory插桩
 */
public class BitmapFactoryInstrumentation
{
    // 从字节数组指定的区域解码出位图
    public static Bitmap decodeByteArray(byte[] data, int offset, int length)
    {
        // The flag is read on every call, so switching collection off takes effect on the next
        // decode, and no CodePerfData is allocated on this path.
        if (!StatUtils.needCollectCodePerf())
        {
            return BitmapFactory.decodeByteArray(data, offset, length);
        }
        // The record is created just before the decode and finished just after it, so it brackets
        // only the BitmapFactory call. If the decode throws, finishRecord is skipped and nothing
        // reaches the list. A null result, as BitmapFactory returns for undecodable data, is still
        // recorded and returned as null.
        CodePerfData codePerfData = startRecord("decodeByteArray");
        Bitmap result = BitmapFactory.decodeByteArray(data, offset, length);
        finishRecord(codePerfData);
        return result;
    }

    // 从字节数组指定的区域解码出位图
    public static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options opts)
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return BitmapFactory.decodeByteArray(data, offset, length, opts);
        }
        // This overload uses the same record name as the three-argument one, so both land under
        // "decodeByteArray" and cannot be told apart in the collected data.
        CodePerfData codePerfData = startRecord("decodeByteArray");
        Bitmap result = BitmapFactory.decodeByteArray(data, offset, length, opts);
        finishRecord(codePerfData);
        return result;
    }

    // 从文件路径中解码出位图
    public static Bitmap decodeFile(String pathName)
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return BitmapFactory.decodeFile(pathName);
        }
        CodePerfData codePerfData = startRecord("decodeFile");
        Bitmap result = BitmapFactory.decodeFile(pathName);
        finishRecord(codePerfData);
        return result;
    }

    // 从文件路径中解码出位图
    public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts)
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return BitmapFactory.decodeFile(pathName, opts);
        }
        CodePerfData codePerfData = startRecord("decodeFile");
        Bitmap result = BitmapFactory.decodeFile(pathName, opts);
        finishRecord(codePerfData);
        return result;
    }

    // 文件描述器中解析出位图
    public static Bitmap decodeFileDescriptor(FileDescriptor fd)
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return BitmapFactory.decodeFileDescriptor(fd);
        }
        CodePerfData codePerfData = startRecord("decodeFileDescriptor");
        Bitmap result = BitmapFactory.decodeFileDescriptor(fd);
        finishRecord(codePerfData);
        return result;
    }

    // 文件描述器中解析出位图
    public static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, BitmapFactory.Options opts)
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return BitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
        }
        CodePerfData codePerfData = startRecord("decodeFileDescriptor");
        Bitmap result = BitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
        finishRecord(codePerfData);
        return result;
    }

    // 从资源中解析出位图
    public static Bitmap decodeResource(Resources res, int id)
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return BitmapFactory.decodeResource(res, id);
        }
        CodePerfData codePerfData = startRecord("decodeResource");
        Bitmap result = BitmapFactory.decodeResource(res, id);
        finishRecord(codePerfData);
        return result;
    }

    // 从资源中解析出位图
    public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options opts)
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return BitmapFactory.decodeResource(res, id, opts);
        }
        CodePerfData codePerfData = startRecord("decodeResource");
        Bitmap result = BitmapFactory.decodeResource(res, id, opts);
        finishRecord(codePerfData);
        return result;
    }

    // 从资源文件流中解析出位图
    public static Bitmap decodeResourceStream(Resources res, TypedValue value, InputStream is, Rect pad,
            BitmapFactory.Options opts)
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return BitmapFactory.decodeResourceStream(res, value, is, pad, opts);
        }
        CodePerfData codePerfData = startRecord("decodeResourceStream");
        Bitmap result = BitmapFactory.decodeResourceStream(res, value, is, pad, opts);
        finishRecord(codePerfData);
        return result;
    }

    // 从输入流中解析出一副位图
    public static Bitmap decodeStream(InputStream is)
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return BitmapFactory.decodeStream(is);
        }
        CodePerfData codePerfData = startRecord("decodeStream");
        Bitmap result = BitmapFactory.decodeStream(is);
        finishRecord(codePerfData);
        return result;
    }

    // 从输入流中解析出一副位图
    public static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts)
    {
        if (!StatUtils.needCollectCodePerf())
        {
            return BitmapFactory.decodeStream(is, outPadding, opts);
        }
        CodePerfData codePerfData = startRecord("decodeStream");
        Bitmap result = BitmapFactory.decodeStream(is, outPadding, opts);
        finishRecord(codePerfData);
        return result;
    }

    /**
     * 创建codePerfData并赋值
     */
    private static CodePerfData startRecord(String methodName)
    {
        // Every record made here uses StorageType.BITMAP and the label "BitmapFactory"; only the
        // method name differs from wrapper to wrapper.
        return new CodePerfData(CodePerfData.StorageType.BITMAP, "BitmapFactory", methodName);
    }

    /**
     * 完成，保存
     */
    private static void finishRecord(CodePerfData codePerfData)
    {
        // finish() is called before the record is queued, so the entry that reaches the shared
        // list is already closed.
        codePerfData.finish();
        syncList(codePerfData);
    }

    /**
     * The static synchronized modifier serialises callers on this class. The inner block locks the
     * list itself, the same monitor JSONInstrumentation.syncList locks, so appends from both
     * classes never interleave.
     */
    public static synchronized void syncList(CodePerfData codePerfData)
    {
        if (codePerfData == null)
        {
            return;
        }

        // size is read inside the lock and incremented to count the item just added. For example,
        // 100 entries before the add gives 101, which passes the > 100 test, while 99 entries
        // gives exactly 100 and does not.
        int size = 0;
        synchronized (SNInstrumentation.mCodePerfList)
        {
            size = SNInstrumentation.mCodePerfList.size();
            SNInstrumentation.mCodePerfList.add(codePerfData);
            size++;
        }
        // Logging and the handler message happen outside the lock, so the list's monitor is not
        // held while they run.
        StatisticsLog.debug("bitmapfactory...syncList: " + codePerfData);
        if (size > 100)
        {
            // While the list stays above 100, every further append sends message 10 again.
            // sendEmptyMessage only enqueues the message, so its handling runs later on the
            // handler's thread.
            StatisticsService.getInstance().getHandler().sendEmptyMessage(10);
        }
    }

}
