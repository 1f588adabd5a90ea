/*
 * Turns a Uri returned by the image picker into a file path. Document Uris are handled by
 * authority: external storage builds the path directly, while downloads and media look up the
 * _data column through the content resolver. Plain content Uris are queried the same way, and file
 * Uris return their path. Every unresolved case returns null.
 */
package com.mivaro.mobile.storage.addfunction.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 相册选图返回的 Uri 转文件路径
 */
public class AlbumUtil {

    /**
     * 返回 Uri 指向的文件路径（文档 Uri、content Uri、file Uri）；找不到时返回 null
     */
    public static String isContent(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids look like "type:rest". For example, "primary:DCIM/a.jpg" splits into
            // "primary" and "DCIM/a.jpg" and becomes the external storage directory +
            // "/DCIM/a.jpg".
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Only the primary volume is mapped; any other volume falls through to the null
                // return.
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    // The downloads document id must be a number, which is appended to the public
                    // downloads Uri; a non-numeric id gives null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // For an id such as "image:42", split[1] is 42, which is looked up by _ID in the
                // external images table.
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Returns the _data value of the first row, or null when there is no row, the query fails or
     * the column is missing. The cursor is closed in finally on every path, including the early
     * return.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            // 无权限或无此列：按找不到处理
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
