/*
 * Turns a flat XML string into a map from each element name to its text, skipping any element
 * named root.
 */
package com.dalveto.xiaoquan.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlPullUtil {

    /**
     * Returns null if parsing fails before the start-document event, or a partly filled map if it
     * fails later. Errors are only printed.
     */
    public static Map<String, String> getMapFromXml(String xml) {
        Map<String, String> map = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        map = new HashMap<>();
                        break;

                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (tag.equals("root"))
                            break;
                        else {
                            // Steps to the event after the start tag and stores its text, so
                            // <a>1</a> gives a=1. An empty element lands on its end tag, whose
                            // text is null. A repeated name keeps its last value.
                            eventType = parser.next();
                            map.put(tag, parser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }

        return map;
    }
}
