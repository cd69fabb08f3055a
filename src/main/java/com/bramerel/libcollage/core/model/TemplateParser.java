/*
 * Fills a Template from an XML stream read with a pull parser. A puzzle element opens the header
 * section, where the icon name, variant count and animate flag are read. puzzleItems opens the
 * items section, where each puzzleItem starts a new piece and puzzleMaskPath sets its mask.
 * puzzlePoints inside a puzzleFrame sets that piece's points and appends it. Points are scaled by
 * the template's base size, so that size must be set before parsing. Parse errors are caught, and
 * the template is then marked as failed rather than the exception being rethrown.
 */
package com.bramerel.libcollage.core.model;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TemplateParser {

    /**
     * Closes the stream whether parsing succeeds or fails.
     */
    public static void parse(InputStream inputStream,@NonNull  Template template) throws Exception {
        CollagePiece pieceTmp=null;
        List<CollagePiece> pieces = null;
        int eventType;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();

        try {
            xmlPullParser.setInput(inputStream, "UTF-8");
            eventType = xmlPullParser.getEventType();
            // 1 while inside the puzzle header, 2 while inside the puzzle items
            int section = 0;
            // True between the puzzleFrame start and end tags; puzzlePoints is read only while it
            // is true.
            boolean inFrame = false;
            String name;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.END_DOCUMENT:
                    default:
                        break;
                    case XmlPullParser.START_DOCUMENT:
                        // The list is created at document start and handed to the template only at
                        // the end of puzzleItems.
                        pieces = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        name = xmlPullParser.getName();
                        if (name.equalsIgnoreCase("puzzle")) {
                            section = 1;
                            break;
                        }
                        if (name.equalsIgnoreCase("puzzleItems")) {
                            section = 2;
                            break;
                        }
                        if (section == 1) {
                            if (name.equalsIgnoreCase("puzzleIcon")) {
                                // Advances to the event after the start tag to read its text; the
                                // null check skips the tag when that event carries no text.
                                xmlPullParser.next();
                                String text = xmlPullParser.getText();
                                if (text != null) {
                                    // The icon path only fills an empty name, so a name set before
                                    // parsing is kept; the path is prefixed with the asset URL
                                    // scheme and the path prefix.
                                    if (template.getName() == null || template.getName().length() < 1) {
                                        template.setName("file:///android_asset/" + template.getPathPrefix() + text);
                                    }
                                }
                            }
                            if (name.equalsIgnoreCase("puzzleTotal")) {
                                xmlPullParser.next();
                                String text = xmlPullParser.getText();
                                if (text != null) {
                                    // A non-numeric value throws, which ends parsing through the
                                    // catch below with the template marked failed.
                                    template.setVariant(Integer.parseInt(text));
                                }

                            }
                            if (name.equalsIgnoreCase("puzzleCanAnimate")) {
                                xmlPullParser.next();
                                String text = xmlPullParser.getText();
                                // Only the exact text false turns animation off; any other value
                                // keeps the default of true.
                                if ("false".equals(text)) {
                                    template.setAnimatable(false);
                                }

                            }
                        }
                        if (section == 2) {
                            if (name.equalsIgnoreCase("puzzleFrame")) {
                                inFrame = true;
                                break;
                            }
                            if (inFrame) {
                                if (name.equalsIgnoreCase("puzzlePoints")) {
                                    xmlPullParser.next();
                                    String text = xmlPullParser.getText();
                                    // A piece is appended only once its points are parsed, so an
                                    // item without puzzlePoints never reaches the template.
                                    if (text != null && pieceTmp != null) {
                                        List<ControlPoint> pts = parsePoints(text, template, pieceTmp);
                                        pieceTmp.setPoints(pts);
                                        pieces.add(pieceTmp);
                                    }
                                }

                            } else {
                                if (name.equalsIgnoreCase("puzzleItem")) {
                                    pieceTmp = new CollagePiece();
                                    break;
                                }
                                if (name.equalsIgnoreCase("puzzleMaskPath")) {
                                    xmlPullParser.next();
                                    String text = xmlPullParser.getText();
                                    if (text != null && pieceTmp != null) {
                                        // A non-empty prefix is prepended to the mask path.
                                        if (template.getPathPrefix() != null && template.getPathPrefix().length() > 0) {
                                            pieceTmp.setMaskPath(template.getPathPrefix() + text);
                                        } else {
                                            pieceTmp.setMaskPath(text);
                                        }
                                        if (pieceTmp.getMaskPath() != null && pieceTmp.getMaskPath().length() > 1) {
                                            pieceTmp.setFixed(false);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = xmlPullParser.getName();
                        if (pieceTmp != null && name.equalsIgnoreCase("puzzleItem")) {
                            // items are added when their points are parsed
                        }
                        // pieces is assigned only if at least one puzzleItem was seen; otherwise
                        // the template's pieces stay as they were.
                        if (pieceTmp != null && name.equalsIgnoreCase("puzzleItems")) {
                            template.setPieces(pieces);
                            section = 0;
                        }
                        if (pieceTmp != null && name.equalsIgnoreCase("puzzleFrame")) {
                            inFrame = false;
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
            inputStream.close();
        } catch (Exception e) {
            // Closing in the catch as well covers streams that fail in the middle of parsing.
            inputStream.close();
            e.printStackTrace();
            template.setLoadFailed(true);
        }
    }

    /**
     * Reads entries of the form {x,y,edgeY,edgeX}. Missing trailing fields stay 0, and null is
     * returned for empty input or for any malformed number.
     */
    private static List<ControlPoint> parsePoints(String pointsRaw,Template template,CollagePiece piece){
        if(TextUtils.isEmpty(pointsRaw)){
            return null;
        }
        try{
            // Splitting on the closing brace gives one string per entry; the opening brace is
            // removed next.
            String[] lines=pointsRaw.split("\\}");
            List<ControlPoint> points=new ArrayList<>();
            for(int i=0;i<lines.length;i++){
                String line=lines[i];
                line=line.replace("{","");
                line=line.replace("}","");
                String[] values=line.split(",");
                // Entries with fewer than two comma-separated parts are skipped, so order records
                // the entry's index in the raw text, not its place in the list.
                if(values.length>=2){
                    ControlPoint pt=new ControlPoint();
                    int x=0;
                    int y=0;
                    int edgeY=0;
                    int edgeX=0;
                    int cur=0;
                    for(int j=0;j<values.length;j++){
                        String value=values[j];
                        // Whitespace is removed and empty fields are skipped, so cur counts only
                        // real numbers.
                        value=value.replaceAll("\\s","");
                        if(!value.equals("")){
                            int val=Integer.parseInt(value);
                            if(cur==0){
                                x=val;
                            }else if(cur==1){
                                y=val;
                            }
                            else if(cur==2){
                                edgeY=val;
                            }
                            else if(cur==3){
                                edgeX=val;
                            }
                            cur++;
                        }
                    }
                    // Coordinates are divided by 3060 and multiplied by the base size: with base
                    // 600x400, the entry {1530,3060,1} becomes anchor (300,400) with edgeY 1 and
                    // edgeX 0.
                    x= (int) ((x*1.0f/3060)*template.getBaseWidth());
                    y= (int) ((y*1.0f/3060)*template.getBaseHeight());
                    pt.setAnchor(new Point(x, y));
                    pt.setPiece(piece);
                    pt.setOrder(i);
                    pt.setEdgeY(edgeY);
                    pt.setEdgeX(edgeX);
                    points.add(pt);
                }
            }
            return points;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
