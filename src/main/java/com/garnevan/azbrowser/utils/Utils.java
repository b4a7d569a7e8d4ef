/*
 * Static helpers for the browser app. They show toasts from any thread, format durations, sizes,
 * speeds and dates, pull search text, domains and file names out of URLs, and fetch a page's title
 * over the network. They also build dialogs in the user's chosen theme and convert download tasks
 * and chunks to and from database rows. The download-control methods only send Intents to
 * DownloadService, which does the work. The cursor mappers read columns by position, so any query
 * feeding them must return columns in the order their indexes assume.
 */
package com.garnevan.azbrowser.utils;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.app.AzBrowserApp;
import com.garnevan.azbrowser.bookmark.Bookmark;
import com.garnevan.azbrowser.constant.AppConstants;
import com.garnevan.azbrowser.constant.DownloadConstants;
import com.garnevan.azbrowser.download.Chunk;
import com.garnevan.azbrowser.download.DownloadService;
import com.garnevan.azbrowser.download.Task;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    public static synchronized void showToast(Context context, int resID) {
        Toast.makeText(context, context.getString(resID), Toast.LENGTH_LONG).show();
    }
    
    /**
     * The string resource is formatted with addString as its argument, so resID should name a
     * format string with one placeholder.
     */
    public static synchronized void showToast(Context context, int resID, String addString) {
        Toast.makeText(context, context.getString(resID, addString), Toast.LENGTH_LONG).show();
    }
    
    /**
     * The toast is centred horizontally and placed 30 pixels below the top, for the short
     * duration.
     */
    public static synchronized void showToastOnTop(Context context, int resID) {
        Toast toast = Toast.makeText(context, resID, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 30);
        toast.show();
    }
    
    /**
     * The toast is posted to the main looper, so callers on background threads can use it. It
     * takes the application context from AzBrowserApp, so the caller needs no Context of its own.
     */
    public static synchronized void showToastFromBackground(final int resID, final boolean lengthShort) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = AzBrowserApp.getInstance().getApplicationContext();
                Toast.makeText(context, context.getString(resID), lengthShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            }
        });
    }
    
    /**
     * Integer division drops the leftover milliseconds, so 61500 ms becomes 61 s and then "1:01".
     */
    public static String formatMillis(int ms) {
        return formatSeconds(ms / 1000);
    }
    
    /**
     * Hours and minutes are shown only when non-zero. For 3725000 ms: 3725 s gives 1 h, the
     * remaining 125 s give 2 m 5 s, so the result is "ETA: 1h 2m 5s", while 45000 ms gives "ETA:
     * 45s".
     */
    public static String formatRemainingTime(int millisSec) {
        int remainingTimeInSecond = millisSec / 1000;
        int hour = remainingTimeInSecond / 3600;
        remainingTimeInSecond %= 3600;
        int min = remainingTimeInSecond / 60;
        int sec = remainingTimeInSecond % 60;
        
        return hour > 0 ? String.format(AppConstants.DEFAULT_LOCALE, "ETA: %dh %dm %ds", hour, min, sec) :
                (min > 0 ? String.format(AppConstants.DEFAULT_LOCALE, "ETA: %dm %ds", min, sec) :
                        String.format(AppConstants.DEFAULT_LOCALE, "ETA: %ds", sec));
    }
    
    /**
     * Units are binary multiples, and the largest unit with a value of at least 1 is used. For
     * example, 1536 bytes gives "1.50 Kb" and 1572864 bytes gives "1.50 Mb".
     */
    public static String formatFileSize(long fileSize) {
        float MbSize = fileSize / (1024.0f * 1024.0f);
        float GbSize = fileSize / (1024.0f * 1024.0f * 1024.0f);
        
        if (GbSize >= 1) {
            return String.format(AppConstants.DEFAULT_LOCALE, "%.2f", GbSize) + " Gb";
        } else if (MbSize >= 1) {
            return String.format(AppConstants.DEFAULT_LOCALE, "%.2f", MbSize) + " Mb";
        } else { //kb
            return String.format(AppConstants.DEFAULT_LOCALE, "%.2f", fileSize/1024f) + " Kb";
        }
    }
    
    /**
     * The unit is chosen from totalSize alone, and downloadedSize is shown in that same unit. For
     * example, 524288 of 2097152 bytes gives "0.50/2.00 Mb". GbSize is exactly zero only when
     * totalSize is 0, which is the unknown case.
     */
    public static String formatFileSize(long downloadedSize, long totalSize) {
        float MbSize = totalSize / (1024.0f * 1024.0f);
        float GbSize = totalSize / (1024.0f * 1024.0f * 1024.0f);
        //total size unknown
        if (GbSize == 0)
            return formatFileSize(downloadedSize) + "/Unknown";
        
        if (GbSize >= 1) {
            return String.format(AppConstants.DEFAULT_LOCALE, "%.2f/%.2f", downloadedSize / (1024.0f *1024.0f * 1024.0f), GbSize) + " Gb";
        } else if (MbSize >= 1) {
            return String.format(AppConstants.DEFAULT_LOCALE, "%.2f/%.2f", downloadedSize / (1024.0f *1024.0f), MbSize) + " Mb";
        } else { //kb
            return String.format(AppConstants.DEFAULT_LOCALE, "%.2f/%.2f", downloadedSize/1024f, totalSize/1024f) + " Kb";
        }
    }
    
    public static String formatSpeed(float bytePerMil) {
        // Multiplied before the cast to long, so a fraction of a byte per millisecond still
        // counts; 1.9 bytes/ms gives 1900 bytes/s.
        long bytePerSec = (long) (bytePerMil * 1000);
        return formatFileSize(bytePerSec) + "/s";
    }

    /**
     * Minutes are zero-padded only after an hour field. 61 s gives "1:01" and 3661 s gives
     * "1:01:01".
     */
    private static String formatSeconds(int seconds) {
        int hour = seconds / 3600;
        seconds %= 3600;
        int min = seconds / 60;
        int sec = seconds % 60;

        return hour > 0 ? String.format(AppConstants.DEFAULT_LOCALE, "%d:%02d:%02d", hour, min, sec) :
                String.format(AppConstants.DEFAULT_LOCALE, "%d:%02d", min, sec);
    }
    
    /**
     * The URL is decoded, and the text between "q=" and the next "&" is returned. For example,
     * "search?q=cats%20dogs&hl=en" gives "cats dogs". Replacing "%20" after decoding also turns a
     * double-encoded "%2520" into a space. If decoding fails, the raw url is returned.
     */
    public static String getSearchText(String url) {
        String query = "";
        try {
            query = URLDecoder.decode(url, AppConstants.URL_ENCODING);
            query = query.replaceAll("%20"," ");
            // If "q=" is absent, indexOf gives -1 and the substring starts at 1, dropping only the
            // first character.
            query = query.substring(query.indexOf("q=")+2);
            
            if (query.contains("&"))
                query = query.substring(0,query.indexOf("&"));

        } catch (Exception ex) {
            ex.printStackTrace();
            query = url;
        }
        return query;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }

    /**
     * Columns 1, 2 and 3 are read as title, URL and icon blob, and column 0 is skipped. The method
     * returns null, not an empty list, both for an empty cursor and when any row fails. The cursor
     * is not closed here.
     */
    public static ArrayList<Bookmark> getBookMarksFromCursor(Cursor cursor) {
        try {
            if (cursor.moveToFirst()) {
                ArrayList<Bookmark> list = new ArrayList<>();
                do {
                    list.add(new Bookmark(cursor.getString(1),cursor.getString(2),Utils.toBitmap(cursor.getBlob(3))));
                } while (cursor.moveToNext());
                return list;
            }
            return null;

        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * BitmapFactory returns null for bytes it cannot decode. A null blob throws instead, which
     * makes getBookMarksFromCursor return null for the whole list.
     */
    private static Bitmap toBitmap(byte[] image) {
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }
    
    public static String getUrlDomain(String url) {
        try {
            url = url.toLowerCase(AppConstants.DEFAULT_LOCALE);
            int ind = url.indexOf('/', 8);
            if (ind != -1)
                url = url.substring(0, ind);

            URI uri = new URI(url);
            String domain = uri.getHost();

            if (domain != null) {
                return domain.startsWith("www.") ? domain.substring(4) : domain;
            }

            return url;
            
        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * The last path segment is lowercased, its main name is normalised by reFormatFileName, and
     * its extension is kept. For example, ".../My File.mp4" gives "my-file.mp4".
     */
    public static String getUrlName(String url) {
        url = url.toLowerCase(AppConstants.DEFAULT_LOCALE);
        int ind = url.lastIndexOf('/');
        
        String fileName = (ind < 0) ? "" : url.substring(ind + 1);

        return reFormatFileName(getFileMainName(fileName)) + getFileExtension(fileName);
    }
    
    /**
     * This uses the physical horizontal dpi divided by 160, not the logical density. With xdpi
     * 320, a value of 10 becomes 20 pixels.
     */
    public static int dpiToPixel(Context context, int dpi) {
        return Math.round((context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT) * dpi);
    }

    /**
     * This is the integer Gregorian-to-Julian-Day-Number formula, using the default time zone.
     * January and February get a = 1, so they count as months 10 and 11 of the previous year.
     * Consecutive calendar days give consecutive numbers across month and year ends, which lets
     * formatFriendlyDay subtract days.
     */
    private static int toJulianDay(long timeInMillis) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timeInMillis);
        
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + (y / 4) - (y / 100) + (y / 400) - 32045;
    }

    public static String formatFriendlyDay(Context context, long timeInMillis) {
        int today = toJulianDay(System.currentTimeMillis());
        int day = toJulianDay(timeInMillis);

        //try to make day more friendly to read
        String friendlyDay;
        // A day two to six days back shows the weekday name, and so does any future day. Older
        // days show a short date such as "Mon 03 Jun".
        if (day == today)
            friendlyDay = context.getString(R.string.today);
        else if (day == today - 1)
            friendlyDay = context.getString(R.string.yesterday);
        else if (day > today - 7)
            friendlyDay = new SimpleDateFormat("EEEE", AppConstants.DEFAULT_LOCALE).format(timeInMillis);
        else
            friendlyDay = new SimpleDateFormat("EEE dd MMM", AppConstants.DEFAULT_LOCALE).format(timeInMillis);

        // The result begins with " at " and ends with a 24-hour time, for example " at Yesterday,
        // 14:05".
        return " at " + friendlyDay + ", " + new SimpleDateFormat("HH:mm", AppConstants.DEFAULT_LOCALE).format(timeInMillis);
    }

    /**
     * A network that is still connecting counts as connected. No active network gives a null
     * NetworkInfo and returns false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * The dialog is created but not shown, and touching outside it does not cancel it. Its width
     * is fixed in dp and its height wraps the content. A windowType of 0 leaves the window type
     * unchanged.
     */
    public static AlertDialog getDialog(Context context, AlertDialog.Builder builder, int windowType) {
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        int initLength = 280;
        // The 280 dp width is converted to pixels for this screen, for example 840 px at a density
        // of 3.
        lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, initLength, context.getResources().getDisplayMetrics());

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        if (windowType != 0)
            window.setType(windowType);
        return alertDialog;
    }

    /**
     * The theme preference is stored as a string. A missing value reads as "0", and a value that
     * fails to parse also becomes 0. 0 picks the dark dialog style and any other number picks the
     * light one.
     */
    public static AlertDialog.Builder getDialogBuilder(Context context) {
        int theme;
        try {
            final String key = context.getString(R.string.prefs_app_theme_key);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            theme = Integer.parseInt(prefs.getString(key, "0"));
        } catch (Exception ex) {
            theme = 0;
        }
        
        theme = theme == 0 ? R.style.DialogDarkTheme : R.style.DialogLightTheme;

        // From Lollipop on, the theme goes straight to the Builder. Older versions wrap the
        // context in a ContextThemeWrapper instead.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                new AlertDialog.Builder(context, theme) : new AlertDialog.Builder(new ContextThemeWrapper(context, theme));
    }
    
    /**
     * The text is trimmed before copying. A null text copies nothing and shows the failure toast
     * instead.
     */
    public static void copyToClipboard(Context context, String text) {
        if (text != null) {
            ClipboardManager clipManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, text.trim());
            clipManager.setPrimaryClip(clip);
            Utils.showToast(context, R.string.toast_copy_successful);
        } else {
            Utils.showToast(context, R.string.toast_copy_fail);
        }
    }
    
    /**
     * The greedy group with DOTALL lets a title span lines. If the buffer holds several closing
     * tags, the match runs to the last one.
     */
    private static final Pattern TITLE_PATTERN = Pattern.compile("\\<title>(.*)\\</title>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * This does blocking network I/O, so it must run off the main thread. It returns null when the
     * Content-Type is present and is not HTML. If the header is absent, it carries on. Any
     * failure, including a connection error or a missing title, gives null.
     */
    public static String getPageTitle(String url) {
        String name = null;
        try {
            URL urlObj = new URL(url);
            URLConnection conn = urlObj.openConnection();
            ContentType contentType = getContentType(conn);
            if (contentType != null && !contentType.mimeType.equals(AppConstants.MIME_TYPE_TEXT_HTML)) {
                return null;
            }
            // The charset comes from the header's charset parameter. Without a usable one, the
            // platform default charset is used.
            Charset charset = getCharset(contentType);
            if (charset == null) {
                charset = Charset.defaultCharset();
            }

            InputStream in = conn.getInputStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(in, charset));
            char[] buf = new char[1024];
            int total = 0;
            int n;
            StringBuilder b = new StringBuilder();
            // read at most about 8192 chars of the page
            try {
                // The limit is checked before each 1024-char read, so up to 1023 chars past 8192
                // can still be read.
                while (total < 8192 && (n = r.read(buf, 0, buf.length)) != -1) {
                    b.append(buf, 0, n);
                    total += n;
                }
            } finally {
                r.close();
            }
            Matcher matcher = TITLE_PATTERN.matcher(b);
            if (matcher.find()) {
                name = matcher.group(1);
                // Runs of whitespace and angle brackets become single spaces. Html.fromHtml then
                // decodes entities such as "&amp;".
                name = name.replaceAll("[\\s\\<>]+", " ");
                name = name.trim();
                name = Html.fromHtml(name).toString();
            }

        } catch (Exception ex) {
            name = null;
        }

        return name;
    }
    
    /**
     * Header fields are walked by index until both key and value are null. An entry with a null
     * key but a value, such as a status line, is skipped. The name must equal "Content-Type"
     * exactly, including case, or null is returned.
     */
    private static ContentType getContentType(URLConnection conn) {
        ContentType type = null;

        int count = 0;
        while (true) {
            String key = conn.getHeaderFieldKey(count);
            String value = conn.getHeaderField(count);
            if (key != null && key.equals("Content-Type")) {
                type = new ContentType(value);
                break;

            } else if (key == null && value == null) {
                break;
            }

            count++;
        }

        return type;
    }
    
    /**
     * Null is returned when there is no header, no charset parameter, or a charset name the
     * runtime does not support.
     */
    private static Charset getCharset(ContentType type) {
        String name;
        if (type != null && type.charset != null && Charset.isSupported(name = type.charset)) {
            return Charset.forName(name);
        } else {
            return null;
        }
    }
    
    /**
     * Holds a parsed Content-Type header value. mimeType is the text before the first ';'. charset
     * is set only when a ';' exists and a charset= parameter is found.
     */
    private static final class ContentType {
        private static final Pattern CHARSET_PATTERN = Pattern.compile("charset=([-_a-zA-Z0-9]+)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        
        private String charset;
        private String mimeType;
        
        private ContentType(String headerValue) {
            if (headerValue == null)
                throw new IllegalArgumentException("ContentType must be constructed with a not-null headerValue");
            
            // For "text/html; charset=UTF-8", this gives mimeType "text/html" and charset "UTF-8".
            // mimeType keeps any spaces written before the ';'.
            int prefixLength = headerValue.indexOf(';');
            if (prefixLength != -1) {
                mimeType = headerValue.substring(0, prefixLength);
                Matcher matcher = CHARSET_PATTERN.matcher(headerValue);
                if (matcher.find())
                    charset = matcher.group(1);
            } else {
                mimeType = headerValue;
            }
        }
    }
    
    /**
     * Every character other than letters, digits and underscore becomes a space. The result is
     * then trimmed, and whitespace runs become single hyphens. For example, "my file (1)" gives
     * "my-file-1".
     */
    public static String reFormatFileName(String str) {
        str = str.replaceAll("[^\\w]", " ").trim();
        str = str.replaceAll("\\s+", "-");
        return str;
    }

    /**
     * A name is valid only if it is non-empty and contains none of \ / : * ? " < > |, because only
     * then does the replaced copy equal the original.
     */
    public static boolean isValidName(String fileName) {
        return !fileName.isEmpty() && fileName.equals(fileName.replaceAll("[\\\\/:*?\"<>|]", " "));
    }
    
    /**
     * The returned extension includes the dot, and it counts only when the suffix is 3 or 4
     * characters after the dot. So ".mp4" and ".jpeg" are kept, while "archive.tar.gz" gives "".
     */
    public static String getFileExtension(String fileName) {
        String extension = "";
        
        final int index = fileName.lastIndexOf(".");

        if (index >= 0) {
            String suffix = fileName.substring(index);
            if (suffix.length() == 4 || suffix.length() == 5)
                extension = suffix;
        }
        
        return extension;
    }
    
    /**
     * The name is cut at the last occurrence of the extension, so "clip.mp4" gives "clip".
     */
    public static String getFileMainName(String fileName) {
        String extension = getFileExtension(fileName);
        
        if (!extension.equals(""))
            return fileName.substring(0, fileName.lastIndexOf(extension));
        else
            return fileName;
    }

    /**
     * A URL containing the YouTube marker is refused with a toast. Otherwise the request goes to
     * DownloadService through startService, and the service does the downloading.
     */
    public static void startDownload(Context context, String fileName, String downloadUrl, String mimeType, long size) {
        if (downloadUrl.contains(AppConstants.YOUTUBE_VIDEO_INSIGNIA)) {
            Utils.showToast(context, R.string.toast_youtube_not_supported);
            return;
        }

        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(DownloadConstants.ACTION_START_DOWNLOAD_URL);
        intent.putExtra(DownloadConstants.DOWNLOAD_EXTRA_URL, downloadUrl);
        intent.putExtra(DownloadConstants.DOWNLOAD_EXTRA_SAVE_NAME, fileName);
        intent.putExtra(DownloadConstants.DOWNLOAD_EXTRA_MIME_TYPE, mimeType);
        intent.putExtra(DownloadConstants.DOWNLOAD_EXTRA_SIZE, size);
        context.startService(intent);
    }
    
    /**
     * This asks DownloadService to start or resume the stored task with this id.
     */
    public static void startDownload(Context context, int taskId) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(DownloadConstants.ACTION_START_DOWNLOAD_TASK_ID);
        intent.putExtra(DownloadConstants.DOWNLOAD_EXTRA_TASK_ID, taskId);
        context.startService(intent);
    }
    
    /**
     * This asks DownloadService to pause the stored task with this id.
     */
    public static void pauseDownload(Context context, int taskId) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(DownloadConstants.ACTION_PAUSE_DOWNLOAD_TASK_ID);
        intent.putExtra(DownloadConstants.DOWNLOAD_EXTRA_TASK_ID, taskId);
        context.startService(intent);
    }
    
    /**
     * This asks DownloadService to remove the task. removeFile tells it whether to delete the
     * downloaded file as well.
     */
    public static void removeDownload(Context context, int taskId, boolean removeFile) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(DownloadConstants.ACTION_REMOVE_DOWNLOAD_TASK_ID);
        intent.putExtra(DownloadConstants.DOWNLOAD_EXTRA_TASK_ID, taskId);
        intent.putExtra(DownloadConstants.DOWNLOAD_EXTRA_REMOVE_FILE, removeFile);
        context.startService(intent);
    }
    
    /**
     * An id of 0 marks a chunk that has not been stored yet, so _id is left out of the values for
     * its insert. cursorToChunk reads the flags back as ints greater than zero.
     */
    public static ContentValues chunkToContentValues(Chunk chunk) {
        ContentValues values = new ContentValues();
        if (chunk.getId() != 0) {
            values.put("_id", chunk.getId());
        }
        values.put("task_id", chunk.getTaskId());
        values.put("begin", chunk.getBegin());
        values.put("end", chunk.getEnd());
        values.put("completed", chunk.isCompleted());
        values.put("paused", chunk.isPaused());
        values.put("has_error", chunk.hasError());
        values.put("last_error", chunk.getLastError());

        return values;
    }
    
    /**
     * Columns 0 to 7 are read by position as id, task id, begin, end, completed, paused, has_error
     * and last_error. The cursor is not moved. The temp range starts equal to the stored begin and
     * end.
     */
    public static Chunk cursorToChunk(Cursor cursor) {
        Chunk chunk = new Chunk();

        chunk.setId(cursor.getInt(0));
        chunk.setTaskId(cursor.getInt(1));
        chunk.setBegin(cursor.getLong(2));
        chunk.setEnd(cursor.getLong(3));
        chunk.setCompleted(cursor.getInt(4) > 0);
        chunk.setPaused(cursor.getInt(5) > 0);
        chunk.setHasError(cursor.getInt(6) > 0);
        chunk.setLastError(cursor.getInt(7));

        chunk.setTempBegin(chunk.getBegin());
        chunk.setTempEnd(chunk.getEnd());
        
        return chunk;
    }
    
    /**
     * Every row from the first is converted, and then the cursor is closed, so the caller must not
     * use it afterwards. A null cursor gives an empty list.
     */
    public static ArrayList<Task> cursorToTasks(Cursor cursor) {
        ArrayList<Task> tasks = new ArrayList<>();
        if (cursor != null) {
            for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()) {
                tasks.add(cursorToTask(cursor));
            }
            cursor.close();
        }
        
        return tasks;
    }
    
    /**
     * As with chunks, an id of 0 leaves out _id so a new task can be inserted.
     */
    public static ContentValues taskToContentValues(Task task) {
        ContentValues values = new ContentValues();
        if (task.getId() != 0) {
            values.put("_id", task.getId());
        }
        values.put("name", task.getFileName());
        values.put("size", task.getSize());
        values.put("state", task.getState());
        values.put("url", task.getDownloadUrl());
        values.put("percent", task.getPercent());
        values.put("chunks", task.getNumberOfChunks());
        values.put("notify", task.isNotify());
        values.put("resumable", task.isResumeAble());
        values.put("save_address", task.getSavePath());
        values.put("priority", task.isPriority());
        values.put("mime_type", task.getMimeType());
        
        // Only a completed task keeps its stored download time; every other state is stamped with
        // the current time on each save, so the stored time moves forward until the task is
        // completed.
        final long downloadTime = (task.getState() == DownloadConstants.COMPLETED) ? task.getDownloadTimeInMillis() : System.currentTimeMillis();
        values.put("time_in_millis", downloadTime);

        return values;
    }
    
    /**
     * Columns are read by position. The save path comes from column 10 and priority from column 9,
     * so the indexes follow the table's column order, not the order used in taskToContentValues.
     */
    public static Task cursorToTask(Cursor cursor) {
        Task task = new Task();
        task.setId(cursor.getInt(0));
        task.setFileName(cursor.getString(1));
        task.setSize(cursor.getLong(2));
        task.setState(cursor.getInt(3));
        task.setDownloadUrl(cursor.getString(4));
        task.setPercent(cursor.getInt(5));
        task.setNumberOfChunks(cursor.getInt(6));
        task.setNotify(cursor.getInt(7) > 0);
        task.setResumeAble(cursor.getInt(8) > 0);
        task.setSavePath(cursor.getString(10));
        task.setPriority(cursor.getInt(9) > 0);
        task.setMimeType(cursor.getString(11));
        task.setDownloadTimeInMillis(cursor.getLong(12));

        // Chunk files are placed under the same path the task saves to.
        task.setChunkPath(task.getSavePath());
        
        return task;
    }
    
    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed. That
     * case returns false, and any other outcome returns true.
     */
    public static boolean isCineAppInstalled(Context context, String packageName) {

        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }
}
