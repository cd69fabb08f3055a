package com.norlanex.mdt.adt;

import android.content.Context;

import com.norlanex.mdt.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SDK's application context, kept from its start, and stream helpers.
 */
public final class AdtUtil {

    private static Context sContext;

    static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Null until the SDK has started.
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Copies the stream into the file, which it replaces; the stream is left open. A failure is
     * logged, and leaves whatever was written.
     */
    public static void writeToFile(InputStream in, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            copy(in, out);
        } catch (IOException e) {
            LogUtil.error("IOUtil", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtil.error("IOUtil", e);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
