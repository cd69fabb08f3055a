/*
 * Checks that header names match whatever their case: repeated names keep every value in the order
 * added, setHeader replaces all of them, toMap joins them with "; ", and extractParameter finds
 * the charset though asked for as "Charset". An empty name is never found, a missing header gives
 * null and a missing content length gives 0.
 */
package com.norlanex.mdt.binding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpHeadersTest {

    @Test
    public void findsAHeaderWhateverItsCase() {
        HttpHeaders headers = new HttpHeaders();
        headers.addHeader("content-type", "text/html; charset=UTF-8");
        headers.addHeader("SET-COOKIE", "a=1");
        headers.addHeader("Set-Cookie", "b=2");

        assertEquals("text/html; charset=UTF-8", headers.getContentType());
        assertTrue(headers.containsHeader("CONTENT-TYPE"));
        // "SET-COOKIE" and "Set-Cookie" count as one name holding both values.
        assertEquals(Arrays.asList("a=1", "b=2"), headers.getHeaderValues("set-cookie"));
        assertEquals("a=1; b=2", HttpHeaders.toMap(headers).get("Set-Cookie"));
        assertEquals("UTF-8", HttpHeaders.extractParameter(headers.getContentType(), "Charset", null));

        headers.setHeader("set-cookie", "c=3");
        assertEquals(Arrays.asList("c=3"), headers.getHeaderValues("Set-Cookie"));
        assertFalse(headers.containsHeader(""));
        assertNull(headers.getHeader("ETag"));
        assertEquals(0, headers.getContentLength());
    }
}
