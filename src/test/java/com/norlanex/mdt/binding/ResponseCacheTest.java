/*
 * Checks the response cache on disk: saveResponse writes a body file and a JSON header file under
 * adt in the cache directory, readHeader and isCacheFresh read them back, and age() moves the
 * stored request time back to test expiry. getCacheDir points at a temporary folder, so each test
 * starts with an empty cache.
 */
package com.norlanex.mdt.binding;

import android.content.Context;
import android.content.ContextWrapper;

import com.norlanex.mdt.adt.AdtUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResponseCacheTest {
    private static final String URL = "https://ads.example.com/creative?id=7";
    /**
     * One hour in milliseconds: 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() {
        // Wraps the application so every call except getCacheDir goes to it; only where the cache
        // lives changes.
        context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getCacheDir() {
                return folder.getRoot();
            }
        };
    }

    private static NetResponse response(String body, String length, String cacheControl) {
        HttpHeaders headers = new HttpHeaders();
        headers.addHeader("content-type", "image/png; q=1");
        headers.addHeader("content-length", length);
        headers.addHeader("cache-control", cacheControl);
        return new NetResponse(headers, new NetResponse.Body(new ByteArrayInputStream(body.getBytes())));
    }

    // Moves the stored request time back, as if the response had been fetched that long ago.
    private void age(long millis) throws Exception {
        // request_time is kept as a string of epoch milliseconds, so now minus millis stands for a
        // fetch that long ago; the file is rewritten whole as UTF-8 JSON.
        File headerFile = ResponseCache.getCacheFile(context, URL, "header");
        JSONObject header = new JSONObject(AdtUtil.readString(new FileInputStream(headerFile)));
        header.put("request_time", String.valueOf(System.currentTimeMillis() - millis));
        FileOutputStream out = new FileOutputStream(headerFile);
        out.write(header.toString().getBytes(Charset.forName("utf-8")));
        out.close();
    }

    @Test
    public void writesReadsBackAndExpiresAnEntry() throws Exception {
        assertFalse(ResponseCache.isCacheFresh(context, URL));
        assertTrue(ResponseCache.saveResponse(context, URL, response("hello", "5", "public, max-age=86400")));

        File body = ResponseCache.getCacheFile(context, URL, null);
        assertEquals(new File(folder.getRoot(), "adt"), body.getParentFile());
        assertEquals("hello", AdtUtil.readString(new FileInputStream(body)));
        File headerFile = ResponseCache.getCacheFile(context, URL, "header");
        // The content type comes back without its parameter, "image/png; q=1" stored and
        // "image/png" read; an absent ETag reads as an empty string, not null.
        assertEquals("image/png", ResponseCache.readHeader(headerFile, HttpHeaders.CONTENT_TYPE));
        assertEquals("", ResponseCache.readHeader(headerFile, HttpHeaders.ETAG));
        assertTrue(ResponseCache.isCacheFresh(context, URL));

        // max-age is one day: fresh after 23 hours, stale after 25.
        age(23 * HOUR);
        assertTrue(ResponseCache.isCacheFresh(context, URL));
        age(25 * HOUR);
        assertFalse(ResponseCache.isCacheFresh(context, URL));
    }

    @Test
    public void aShortMaxAgeStillKeepsAnHourAndATruncatedBodyIsNotCached() throws Exception {
        assertTrue(ResponseCache.saveResponse(context, URL, response("hello", "5", "max-age=60")));
        // With max-age=60 the entry outlives its one minute: still fresh after 30 minutes, stale
        // only after 60.
        age(HOUR / 2);
        assertTrue(ResponseCache.isCacheFresh(context, URL));
        age(HOUR);
        assertFalse(ResponseCache.isCacheFresh(context, URL));

        String other = URL + "&part=2";
        // The body is 3 bytes against a content-length of 5, so saveResponse returns false and no
        // fresh entry exists; the separate key keeps the first entry from interfering.
        assertFalse(ResponseCache.saveResponse(context, other, response("hel", "5", "max-age=600")));
        assertFalse(ResponseCache.isCacheFresh(context, other));
    }
}
