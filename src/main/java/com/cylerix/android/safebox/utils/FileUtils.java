/*
 * Turns a content or file Uri into a filesystem path, trying several lookups in turn. getPath
 * first tries getPathFromUriFallback: a MediaStore _data query, then parsing the decoded Uri
 * against known provider prefixes. If that path does not exist, it uses an API-level-specific
 * MediaStore lookup, and finally GetPathFromUri4kitkat when the result is still empty. Each lookup
 * catches its own exceptions and returns null or "" instead of throwing.
 */
package com.cylerix.android.safebox.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.cylerix.android.safebox.R;
import com.blankj.utilcode.util.StringUtils;
import com.syvitia.common.IOUtil;

import java.io.File;
import java.net.URLDecoder;

public class FileUtils {
    /**
     * Provider authority-and-root strings. When the decoded Uri contains one, the text after it is
     * used as the path. Order matters: the longer entry that starts like a later one must stay
     * first, or the shorter match would leave its root in the path.
     */
    private static final String[] providerPrefixes = {
            "cn.wps.moffice_eng.fileprovider/external",
            "/files_path",
            "com.huawei.hidisk.fileprovider/root/storage/emulated/0",
            "com.huawei.hidisk.fileprovider",
            "com.netease.newsreader.activity.provider/external_sdcard"
    };

    /**
     * Path segments removed from a parsed path; only the first entry found is removed, and every
     * occurrence of it goes.
     */
    private static final String[] pathSuffixesToStrip = {
            "QQBrowser/",
            "my_external_path/"
    };

    /**
     * Returns the text after the last separator, e.g. "/a/b/c.jpg" gives "c.jpg". A trailing
     * separator gives "", and null or empty input gives "".
     */
    public static String getFileName(String path) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        int fileNameIndex = path.lastIndexOf(File.separator);
        if (fileNameIndex != -1) {
            path = path.substring(fileNameIndex + 1);
        }
        return path;
    }

    public static String getPath(final Context context, final Uri uri) {
        if (null == uri) return null;
        String filePath = "";
        int version = Build.VERSION.SDK_INT;
        filePath = getPathFromUriFallback(context, uri);
        if (!IOUtil.fileExists(filePath)) {
            // These API checks choose the lookup: before 11 a direct ContentResolver query, before
            // 19 a CursorLoader, otherwise the document id.
            if (version < 11) {
                filePath = getPathFromContentResolver(context, uri);
            } else if (version < 19) {
                filePath = getPathFromCursorLoader(context, uri);
            } else {
                filePath = getPathFromDocumentId(context, uri);
            }
            if (TextUtils.isEmpty(filePath)) {
                filePath = GetPathFromUri4kitkat.getPath(context, uri);
            }
        }

        TextUtils.isEmpty(filePath);

        return filePath;
    }

    @TargetApi(19)
    private static String getPathFromDocumentId(Context context, Uri uri) {
        // Expects a document id such as "image:1234" and looks that id up in the external Images
        // table only. A non-document Uri, an id without a colon or a null cursor all throw and end
        // up returning null.
        String filePath;
        try {
            String documentId = DocumentsContract.getDocumentId(uri);
            // Split the documentId and get the actual id
            String id = documentId.split(":")[1];

            String[] column = {MediaStore.Images.Media.DATA};
            // where id = ?
            String sel = MediaStore.Images.Media._ID + "=?";

            Cursor cursor = context.getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{id}, null);

            int columnIndex = cursor.getColumnIndex(column[0]);
            // No matching row gives null rather than an empty string.
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            } else {
                filePath = null;
            }
            cursor.close();
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * loadInBackground runs the query on the calling thread. An empty cursor or a missing _data
     * column makes getString throw, which returns null.
     */
    private static String getPathFromCursorLoader(Context context, Uri uri) {
        String filePath;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            CursorLoader loader = new CursorLoader(context, uri, projection, null, null, null);
            Cursor cursor = loader.loadInBackground();
            if (cursor != null) {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(projection[0]);
                filePath = cursor.getString(column_index);
                cursor.close();
            } else {
                filePath = null;
            }
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Queries the Uri itself for the _data column; a null cursor returns null, and an empty one
     * throws into the catch, which also returns null.
     */
    private static String getPathFromContentResolver(Context context, Uri uri) {
        String filePath;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(projection[0]);
                filePath = cursor.getString(column_index);
                cursor.close();
            } else {
                filePath = null;
            }
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Results: the content scheme yields the MediaStore _data value or a path parsed from the Uri;
     * file returns uri.getPath(); any other scheme returns "_" plus the path. Any exception,
     * including a malformed percent escape, returns null, and the finally block closes the cursor
     * on every return.
     */
    public static String getPathFromUriFallback(Context context, Uri uri) {
        String filePath;
        Cursor cursor = null;

        try {
            filePath = "";
            String scheme = uri.getScheme();
            if ("content".equals(scheme)) {
                try {
                    // A failed query is ignored so that parsing the Uri text can still find a
                    // path.
                    cursor = context.getContentResolver().query(uri, null, null, null, null);
                } catch (Exception ignored) {
                    // fall back to parsing the uri below
                }
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        filePath = cursor.getString(columnIndex);
                    }
                } catch (Exception ignored) {
                    // fall back to parsing the uri below
                }
            } else if ("file".equals(scheme)) {
                return uri.getPath();
            } else {
                return "_" + uri.getPath();
            }
            // Parsing runs only when the query gave nothing. A parsed path that does not exist as
            // given is returned with the external storage path prepended, without checking that
            // either form exists.
            if (TextUtils.isEmpty(filePath)) {
                String url = URLDecoder.decode(uri.toString(), "UTF-8");
                for (String authorityProvider : providerPrefixes) {
                    if (url.contains(authorityProvider)) {
                        String path = url.substring(url.indexOf(authorityProvider) + authorityProvider.length(), url.length());
                        if (IOUtil.fileExists(path)) return path;
                        return com.skyunion.android.base.utils.FileUtils.getExternalStoragePath() + path;
                    }
                }

                // The app's own provider authority followed by its app name; Uris under it keep
                // only what follows that prefix.
                final String myExternalPath = context.getPackageName() + ".fileprovider/" + context.getString(R.string.app_name);
                int contentFlagIndex = url.indexOf("content://");
                if (contentFlagIndex != -1) {
                    String remainPath = url.substring("content://".length(), url.length());
                    int slashIndex = remainPath.indexOf("/");
                    if (slashIndex != -1) {
                        String path;
                        if (remainPath.startsWith(myExternalPath)) {
                            path = remainPath.replaceAll(myExternalPath, "");
                        } else {
                            path = remainPath.substring(slashIndex, remainPath.length());
                        }
                        if (!TextUtils.isEmpty(path)) {
                            for (String suffixToStrip : pathSuffixesToStrip) {
                                if (path.contains(suffixToStrip)) {
                                    path = path.replace(suffixToStrip, "");
                                    break;
                                }
                            }
                        }
                        if (IOUtil.fileExists(path)) return path;
                        return com.skyunion.android.base.utils.FileUtils.getExternalStoragePath() + path;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return filePath;
    }

}
