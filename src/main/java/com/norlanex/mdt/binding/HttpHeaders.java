/*
 * Stores HTTP header values as lists keyed by name, in a TreeMap ordered by HeaderKeyComparator.
 * Every accessor here passes its key through normalizeName, so "content-type" and "CONTENT-TYPE"
 * reach the same entry. Writes with an empty key or empty value are dropped without error. Static
 * helpers flatten the headers into one string per name and pull a named parameter out of a
 * semicolon-separated field such as Content-Type.
 */
package com.norlanex.mdt.binding;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeMap;

public final class HttpHeaders extends BaseHeaderMap<String, String> {

    public static final String CACHE_CONTROL = "Cache-Control";
    public static final String CONTENT_LENGTH = "Content-Length";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String ETAG = "ETag";
    public static final String LAST_MODIFIED = "Last-Modified";
    
    
    static {
        TimeZone.getTimeZone("GMT");
    }
    
	public HttpHeaders() {
        // The backing TreeMap uses this comparator both to order keys and to decide which keys
        // count as equal.
        super(new TreeMap<String, List<String>>(new HeaderKeyComparator()));
    }
	
	@Override
	public final void addHeader(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            super.addHeader(normalizeName(key), value);
        }
    }

    @Override
    public final void setHeader(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            super.setHeader(normalizeName(key), value);
        }
    }

    @Override
    public final void setHeaderValues(String key, List<String> values) {
        // values must not be null, because isEmpty is called on it and null throws
        // NullPointerException. An empty list is ignored, as an empty key is.
        if (!TextUtils.isEmpty(key) && !values.isEmpty()) {
            super.setHeaderValues(normalizeName(key), values);
        }
    }

    @Override
    public final List<String> getHeaderValues(String key) {
        return super.getHeaderValues(normalizeName(key));
    }

    @Override
    public final String getHeader(String key) {
        return super.getHeader(normalizeName(key));
    }

    @Override
    public final boolean containsHeader(String key) {
        return super.containsHeader(normalizeName(key));
    }


    public final long getContentLength() {
        // A missing or empty Content-Length reads as 0. A non-numeric value makes Long.parseLong
        // throw NumberFormatException to the caller.
        String clStr = super.getHeader(normalizeName(HttpHeaders.CONTENT_LENGTH));
        clStr = TextUtils.isEmpty(clStr) ? "0" : clStr;
        return Long.parseLong(clStr);
    }
    
    public final String getContentType() {
        return super.getHeader(normalizeName(HttpHeaders.CONTENT_TYPE));
    }
    
    
    
    
    // Capitalizes each dash-separated part, e.g. "content-type" becomes "Content-Type"
    private static String normalizeName(final String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        } else {
            String[] parts;
            // Locale.ENGLISH keeps the result the same on every device locale. As a result the
            // constant ETAG "ETag" normalizes to "Etag", and lookups with either spelling meet
            // there.
            parts = value.toLowerCase(Locale.ENGLISH).split("-");
            StringBuilder b = new StringBuilder();
            for (String part : parts) {
                // Each part must be non-empty. A leading dash or a double dash such as "x--y"
                // yields an empty part, and substring(0, 1) then throws
                // StringIndexOutOfBoundsException. split drops trailing empty parts, so "x-"
                // becomes "X".
                String prefix = part.substring(0, 1);
                String suffix = part.substring(1, part.length());
                b.append(prefix.toUpperCase(Locale.ENGLISH));
                b.append(suffix);
                b.append("-");
            }
            // The loop appends a dash after every part, so the last one is removed here. For
            // example, "content-length" builds "Content-Length-" and ends as "Content-Length".
            if (b.length() > 0) {
                b.deleteCharAt(b.lastIndexOf("-"));
            }
            return b.toString();
        }
    }
    
    
    /**
     * All values of a name are joined with "; ", so two values "a" and "b" become "a; b". The
     * LinkedHashMap keeps the order in which entrySet yields the names.
     */
    public static Map<String, String> toMap(HttpHeaders headers) {
        final String split = "; ";
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            result.put(entry.getKey(),
                    TextUtils.join(split, entry.getValue()));
        }
        return result;
    }
    
    /**
     * Scans the tokens between semicolons and returns the trimmed text after the first '=' of the
     * first token whose trimmed name matches case-insensitively. For example, "text/html;
     * charset=UTF-8" with name "charset" skips "text/html", which has no '=', and returns "UTF-8".
     * Tokens starting with '=' are skipped. defValue is returned for empty inputs or when nothing
     * matches.
     */
    public static String extractParameter(final String field, final String parameterName, final String defValue) {
        if (TextUtils.isEmpty(field) || TextUtils.isEmpty(parameterName)) return defValue;

        StringTokenizer st = new StringTokenizer(field, ";");
        String parameter;
        while (st.hasMoreElements()) {
            parameter = st.nextToken();
            int equalsSign = parameter.indexOf('=');
            if (equalsSign > 0) {
                String param = parameter.substring(0, equalsSign).trim();
                if (parameterName.equalsIgnoreCase(param)) {
                    return parameter.substring(equalsSign + 1).trim();
                }
            }
        }

        return defValue;
    }
    
    
}
