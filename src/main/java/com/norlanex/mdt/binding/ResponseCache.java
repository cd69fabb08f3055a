/*
 * Caches HTTP responses as files in an "adt" folder under the app cache directory, named by
 * UrlKeyUtil.toKey(url). The body is stored under the key, chosen headers plus a request time as
 * JSON under key + "-header", and an in-progress download under key + "cache". saveResponse writes
 * the body through the temporary file and then the header file. isCacheFresh needs both files and
 * compares the stored request time with a max-age read from the header file. Reads and freshness
 * checks touch each file's modification time, which trimCache uses to delete the least recently
 * used files once the folder passes its size limit.
 */
package com.norlanex.mdt.binding;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONObject;

import com.norlanex.mdt.utils.UrlKeyUtil;

import lombok.SneakyThrows;

public final class ResponseCache {

	/**
	 * Only these headers are saved, each reduced to its first value up to the first semicolon.
	 */
	private static String[] CACHED_HEADERS = {
			HttpHeaders.CACHE_CONTROL, HttpHeaders.CONTENT_TYPE,
			HttpHeaders.ETAG, HttpHeaders.LAST_MODIFIED, "Location"};
	/**
	 * This is 100 MiB, that is 104857600 bytes, compared against the summed length of every file
	 * in the folder.
	 */
	private static final int MAX_CACHE_SIZE = 100 * 1024 * 1024;

	
	/**
	 * Does nothing while AdtUtil has no Context; otherwise it makes sure the folder exists and
	 * trims it.
	 */
	public static void prepareCacheDir() {
		if (com.norlanex.mdt.adt.AdtUtil.getContext() == null) {
            return;
        }
        Context context = com.norlanex.mdt.adt.AdtUtil.getContext();
        File cacheDir = context.getCacheDir();
        String path = cacheDir.getAbsolutePath() + File.separator + "adt";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        trimCache(com.norlanex.mdt.adt.AdtUtil.getContext());
    }
	
	
	private static File getAdtCacheDir(Context context) {
        File cacheDir = context.getCacheDir();
        String path = cacheDir.getAbsolutePath() + File.separator + "adt";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
	
	public static boolean isCacheFresh(Context context, String url) {
        try {
            File cacheDir = getAdtCacheDir(context);
            String fileName = UrlKeyUtil.toKey(url);
            File cacheFile = new File(cacheDir, fileName);
            File headerFile = new File(cacheDir, fileName + "-header");
            // Both the body and the header file must exist, otherwise the entry counts as stale.
            if (!headerFile.exists() || !cacheFile.exists()) {
                return false;
            }
            if (headerFile.exists()) {
                headerFile.setLastModified(System.currentTimeMillis());
            }
            if (cacheFile.exists()) {
                cacheFile.setLastModified(System.currentTimeMillis());
            }
            if (headerFile.exists()) {
                headerFile.setLastModified(System.currentTimeMillis());
            }
            String text = com.norlanex.mdt.adt.AdtUtil.readString(new FileInputStream(headerFile));
            JSONObject jsonObject = new JSONObject(text);
            String requestTimeStr = jsonObject.optString("request_time");

            // Without a stored request time the entry counts as just fetched
            long interval = 0L;
            if (!TextUtils.isEmpty(requestTimeStr)) {
                long requestTime = Long.valueOf(requestTimeStr);
                interval = System.currentTimeMillis() - requestTime;
            }
            // Example: an entry stored 30 minutes ago with "max-age=60" gives 60000 ms, which is
            // raised to the one-hour floor. Since 1800000 < 3600000, the entry is fresh. An
            // unreadable file, bad JSON or a non-numeric time ends in the catch and returns false.
            long maxAge = parseMaxAge(headerFile);
            return interval >= maxAge ? false : true;

        } catch (Exception e) {
            com.norlanex.mdt.utils.LogUtil.error("Cache", e);
            CrashReporter.getInstance().report(e);
        }

        return false;
    }

	public static boolean saveResponse(Context context, String url, NetResponse response) {
        if (context == null) return false;

        try {
        	File cacheDir = getAdtCacheDir(context);
            String fileName = UrlKeyUtil.toKey(url);
            File outFile = new File(cacheDir, fileName);
            // Any earlier body for this URL is deleted before the new one is put in place.
            if (outFile.exists()) {
                outFile.delete();
                outFile = new File(cacheDir, fileName);
            }
            File tmpFile = new File(cacheDir, String.format("%scache", fileName));
            // Content-Length is narrowed to int here; 0 means the header was missing or empty.
            int contentLength = (int) response.getHeaders().getContentLength();
            
            boolean success = true;
            
            // A complete temporary file of the expected length is reused instead of downloading again
            if (contentLength <= 0) {
                // With no known length a leftover temporary file can't be checked, so it is
                // discarded and the body is streamed. Success then only requires a non-empty
                // result.
                if (tmpFile.exists()) tmpFile.delete();
                success = downloadTo(new File(cacheDir, String.format("%scache", fileName)), outFile, response, contentLength);
            } else {
                if (tmpFile.length() == contentLength) {
                    tmpFile.renameTo(outFile);
                    success = outFile.length() == contentLength;
                } else {
                    if (tmpFile.exists()) tmpFile.delete();
                    success = downloadTo(new File(cacheDir, String.format("%scache", fileName)), outFile, response, contentLength);
                }
            }

            // The headers, and with them the request_time that isCacheFresh reads, are written
            // only after the body is in place.
            if (success) writeHeaders(context, url, response);

            return success;

        } catch (Exception e) {
            com.norlanex.mdt.utils.LogUtil.error("Cache", e);
            CrashReporter.getInstance().report(e);
        }

        return false;
    }

	@SneakyThrows
	public static void writeHeaders(Context context, String url, NetResponse response) {
        HttpHeaders headers = response.getHeaders();
        // Without headers no header file is written, and any older one is left in place.
        if (headers == null || headers.isEmpty()) {
            return;
        }
        File cacheDir = getAdtCacheDir(context);
        String fileName = UrlKeyUtil.toKey(url) + "-header";
        File file = new File(cacheDir, fileName);
        if (file.length() > 0) {
            file.delete();
            file = new File(cacheDir, fileName);
        }
        JSONObject jsonObject = new JSONObject();
        for (String key : CACHED_HEADERS) {
            if (headers.containsHeader(key)) {
                // Only the first value is kept, cut at the first ';'. For example, "text/html;
                // charset=UTF-8" is stored as "text/html", while "public, max-age=3600" is kept
                // whole.
                String value = headers.getHeaderValues(key).get(0);
                String[] values = value.split(";");
                jsonObject.put(key, values[0].trim());
            }
        }
        // Milliseconds since the epoch, stored as a string, which is the form isCacheFresh parses
        // with Long.valueOf.
        jsonObject.put("request_time", String.valueOf(System.currentTimeMillis()));
        String headerStr = jsonObject.toString();
        byte[] buf = headerStr.getBytes(Charset.forName("utf-8"));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(buf);
        } finally {
            if (out != null) {
                try {
                    // A failure to close is logged and reported but not rethrown.
                    out.close();
                } catch (Exception e) {
                    com.norlanex.mdt.utils.LogUtil.error("IOUtil", e);
                    CrashReporter.getInstance().report(e);
                }
            }
        }
    }
	
	
	/**
	 * Any non-empty key selects the header file; the key's text is not otherwise used. The File is
	 * returned whether or not it exists, and an existing one is touched so trimCache treats it as
	 * recently used.
	 */
	public static File getCacheFile(Context context, String url, String key) {
        File cacheDir = getAdtCacheDir(context);
        String filename = UrlKeyUtil.toKey(url);
        if (!TextUtils.isEmpty(key)) {
            filename += "-header";
        }
        
        File file = new File(cacheDir, filename);
        com.norlanex.mdt.utils.LogUtil.debug("result:" + file.toString());
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        }
        return file;
    }
	
	
	@SneakyThrows
	public static String readHeader(final File file, String key) {
        String value = null;
        if (file != null && file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        }
        String result = com.norlanex.mdt.adt.AdtUtil.readString(new FileInputStream(file));
        JSONObject jsonObject = new JSONObject(result);
        value = jsonObject.optString(key);

        return value;
    }

	
	
	/**
	 * Streams the body into tmp, closes the stream, then renames tmp to outFile. Success is judged
	 * by length: any non-empty file when the length is unknown, an exact match otherwise.
	 */
	private static boolean downloadTo(final File tmp, final File outFile, NetResponse response, int contentLength) {
        InputStream is = response.getBody().getStream();
        com.norlanex.mdt.adt.AdtUtil.writeToFile(is, tmp);
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                com.norlanex.mdt.utils.LogUtil.error("IOUtil", e);
                CrashReporter.getInstance().report(e);
            }
        }
        tmp.renameTo(outFile);
        return contentLength <= 0 ? outFile.length() > 0 : outFile.length() == contentLength;
    }

	
	// Once the cache exceeds its size limit, the least recently modified 40% of the files are deleted
	private static void trimCache(final Context context) {
        
		File cacheDir = getAdtCacheDir(context);
        File[] files = cacheDir.listFiles();

        // listFiles returns null when the folder can't be listed, and nothing is trimmed then.
        if (files == null) {
            return;
        }

        int totalSize = 0;

        for (File file : files) {
            totalSize += file.length();
        }

        if (totalSize > MAX_CACHE_SIZE) {

            int len = files.length;
            // Example: with 10 files, del = (int)(4.0 + 1) = 5; with 3 files, (int)(2.2) = 2. The
            // +1 means even a single file gives del = 1.
            int del = (int) (0.4 * len + 1);
            // Sorting ascending by last-modified time puts the least recently touched files first,
            // so the loop deletes those.
            Arrays.sort(files, new LastModifiedComparator());

            for (int i = 0; i < del; i++) {
                files[i].delete();
            }
        }
    }

	// Reads max-age from the stored Cache-Control header, clamped to between one hour and one day
	private static long parseMaxAge(File file) {

        final String MAX_AGE = "max-age";
        final long DEFAULT_MIN_DURATION = 60 * 60 * 1000;
        final long DEFAULT_MAX_DURATION = 24 * 60 * 60 * 1000;

        String cacheControl = ResponseCache.readHeader(file, HttpHeaders.CACHE_CONTROL);

        if (TextUtils.isEmpty(cacheControl)) {
            return DEFAULT_MIN_DURATION;
        }

        long maxAge = 0L;
        // The last comma-separated directive containing "max-age" wins. For example, "public,
        // max-age=7200" yields 7200 seconds, which is 7200000 ms and inside the clamp range. A
        // directive with no number after '=' makes the indexing or Long.valueOf throw, and that
        // exception reaches the catch in isCacheFresh.
        if (cacheControl.contains(MAX_AGE)) {
            String[] vals = cacheControl.split(",");
            for (String val : vals) {
                if (val.contains(MAX_AGE)) {
                    String[] temp = val.split("=");
                    maxAge = 1000 * Long.valueOf(temp[1]);
                }
            }
        }

        // A Cache-Control without max-age leaves 0 here, which the floor raises to one hour.
        if (maxAge > DEFAULT_MAX_DURATION) {
            maxAge = DEFAULT_MAX_DURATION;
        } else if (maxAge < DEFAULT_MIN_DURATION) {
            maxAge = DEFAULT_MIN_DURATION;
        }
        return maxAge;
    }
	
	
	/**
	 * A raw Comparator over File objects that orders them by ascending lastModified, reading the
	 * timestamps on every compare.
	 */
	static final class LastModifiedComparator implements Comparator {

        @Override
        public final int compare(Object first, Object second) {
            File file1 = (File) first;
            File file2 = (File) second;
            return file1.lastModified() > file2.lastModified() ? 1 : file1.lastModified() == file2.lastModified() ? 0 : -1;
        }

    }

}
