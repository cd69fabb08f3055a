/*
 * Reads one layout config.xml with an XML pull parser and fills the given FreestyleConfig.
 * Elements inside freestyle give the icon URL and the total. Elements inside freestyleItems build
 * one FreestyleItem per freestyleItem element, and these are stored on the config when
 * freestyleItems closes. The stream is closed on success and on failure, and any parse or number
 * error is rethrown to the caller.
 */
package com.miribex.libfreestyle.core.a;

import android.graphics.PointF;
import android.support.annotation.NonNull;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConfigParser {

    public static void parse(InputStream in, @NonNull FreestyleConfig config) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();
        FreestyleItem item = null;
        List<FreestyleItem> items = null;
        // 0 outside both sections, 1 inside freestyle and 2 inside freestyleItems. The value
        // decides how child tags are read.
        int block = 0;

        try {
            xmlPullParser.setInput(in, "UTF-8");
            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // getEventType returns START_DOCUMENT right after setInput, so the list
                        // exists before any tag is seen.
                        items = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = xmlPullParser.getName();

                        if (name.equalsIgnoreCase("freestyle")) {
                            block = 1;
                            break;
                        }

                        if (name.equalsIgnoreCase("freestyleItems")) {
                            block = 2;
                            break;
                        }

                        if (block == 1) {
                            if (name.equalsIgnoreCase("freestyleIcon")) {
                                // Moves onto the element's text. The loop's own next() then lands
                                // on the end tag, skipping the text event.
                                xmlPullParser.next();
                                String url = xmlPullParser.getText();
                                if (url != null) {
                                    if (config.getIconUrl() == null || config.getIconUrl().length() < 1) {
                                        url = "file:///android_asset/"
                                                + config.getFolder()
                                                + url;
                                        config.setIconUrl(url);
                                    }
                                }
                            }

                            if (name.equalsIgnoreCase("freestyleTotal")) {
                                xmlPullParser.next();
                                String num = xmlPullParser.getText();
                                if (num != null) {
                                    // A non-numeric total throws NumberFormatException, which the
                                    // catch below rethrows after closing the stream.
                                    config.setTotal(Integer.parseInt(num));
                                }
                            }
                        }

                        if (block == 2) {
                            if (name.equalsIgnoreCase("freestyleItem")) {
                                item = new FreestyleItem();
                                break;
                            }

                            // Scale, rotate and centre-point tags must appear inside a
                            // freestyleItem; otherwise item is still null and these calls throw.
                            if (name.equalsIgnoreCase("freestyleScale")) {
                                xmlPullParser.next();
                                String scale = xmlPullParser.getText();
                                item.setScale(Float.parseFloat(scale));
                                break;
                            }

                            if (name.equalsIgnoreCase("freestyleRotate")) {
                                xmlPullParser.next();
                                String rotate = xmlPullParser.getText();
                                item.setRotate(Float.parseFloat(rotate));
                                break;
                            }

                            if (name.equalsIgnoreCase("freestyleCenterPoint")) {
                                xmlPullParser.next();
                                String pt = xmlPullParser.getText();
                                // Text such as {12.5,30} loses its braces and splits on the comma,
                                // giving x = 12.5 and y = 30. Fewer than two parts throws.
                                pt = pt.replace("{", "");
                                pt = pt.replace("}", "");
                                String coords[] = pt.split(",");
                                PointF ptf = new PointF();
                                ptf.x = Float.parseFloat(coords[0]);
                                ptf.y = Float.parseFloat(coords[1]);
                                item.setCenterPoint(ptf);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String tagName = xmlPullParser.getName();

                        // If no freestyleItem was seen, item stays null, so setItems is never
                        // called and the config's items remain null.
                        if (item != null) {
                            if (tagName.equalsIgnoreCase("freestyleItem")) {
                                items.add(item);
                            }

                            if (tagName.equalsIgnoreCase("freestyleItems")) {
                                config.setItems(items);
                                // Reset to 0 so later tags are not read as item fields.
                                block = 0;
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
            in.close();
        } catch (Exception e) {
            in.close();
            throw e;
        }
    }
}
