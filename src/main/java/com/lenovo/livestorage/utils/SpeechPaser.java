/*
 * Parses an XML stream into a list of SpeechScene objects with a pull parser. Each SceneName start
 * tag begins a scene keyed by its key attribute, and each Alias element inside it adds its text in
 * lower case. The matching SceneName end tag appends the scene to the list. Any exception discards
 * the result and returns null instead of a partial list.
 */
package com.lenovo.livestorage.utils;

import android.util.Xml;

import com.lenovo.livestorage.bean.SpeechScene;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SpeechPaser {
    public static List<SpeechScene> readXML(InputStream inStream) {
        // create a PullParser object
        XmlPullParser parser = Xml.newPullParser();
        SpeechScene mAlarmClock = null;
        // The list is created on the START_DOCUMENT event, which the parser reports first, so it
        // exists before any scene is added.
        List<SpeechScene> list = null;
        try {
        	// Source of data
            parser.setInput(inStream, "UTF-8");
         // Get the root event type of the element of
            int eventType = parser.getEventType();
         // the function always loop. Until gets to XmlPullParser.END_DOCUMENT, end.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // XML file starts, create the list object
                    list = new ArrayList<SpeechScene>();
                    break;

                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    // Analysis from the name element
                    if (name.equalsIgnoreCase("SceneName")) {
                    	mAlarmClock = new SpeechScene();
                        // XmlPullParser returns null for a missing attribute, so a SceneName
                        // without a key yields a scene with a null key.
                        String value = parser.getAttributeValue(null, "key");
                        mAlarmClock.setKey(value);
                    } else if (mAlarmClock != null
                            && name.equalsIgnoreCase("Alias")) {
                        // nextText consumes the element's text and leaves the parser on the Alias
                        // end tag, which the next() call below skips. An Alias outside any
                        // SceneName is ignored because mAlarmClock is null then.
                        String alias = parser.nextText();
                        mAlarmClock.addAlias(alias.toLowerCase());
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // A second SceneName opened before the first closes replaces the unfinished
                    // scene, which is dropped.
                    if (parser.getName().equalsIgnoreCase("SceneName")
                            && mAlarmClock != null) {
                        list.add(mAlarmClock);
                        mAlarmClock = null;
                    }
                    break;
                }
                eventType = parser.next();
            }
            inStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get null for any parse or I/O error and must check for it.
            list = null;
        }
        return list;
    }

}
