package com.garsazo.zda.client;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * The current xml calls are simple enough that we don't need much to parse or build the xml.
 * <p>
 * This class has the constants for building the xml request as well as basic parse routines.
 */
public class ZdaXmlHelper {

    /**
     * Builds the "read device attributes" xml request.
     */
    public String buildGetAttributesRequest() {
        StringBuilder builder = new StringBuilder();
        builder.append("<request>\n")
                .append("    <action>getattributes</action>\n")
                .append("</request>");
        return builder.toString();
    }

    /**
     * Builds the "add device attributes" xml request.
     * @param attrs List of attributes to add to the device's list
     */
    public String buildAddAttributesRequest(List<String> attrs) {
        StringBuilder builder = new StringBuilder();
        builder.append("<request>\n")
                .append("    <action>addattribute</action>\n")
                .append("    <deviceAttributeName>").append(buildAttributeList(attrs)).append("</deviceAttributeName>\n")
                .append("</request>");
        return builder.toString();
    }

    /**
     * Builds the "remove device attributes" xml request.
     * @param attrs List of attributes to remove from the device's list
     */
    public String buildRemoveAttributesRequest(List<String> attrs) {
        StringBuilder builder = new StringBuilder();
        builder.append("<request>\n")
                .append("    <action>removeattribute</action>\n")
                .append("    <deviceAttributeName>").append(buildAttributeList(attrs)).append("</deviceAttributeName>\n")
                .append("</request>");
        return builder.toString();
    }

    /*
     * Builds the attributes list for an xml request.  Replaces any comma characters
     * found within the attributes with semicolons.
     */
    public String buildAttributeList(List<String> attrs) {
        // A null list yields an empty attribute value rather than failing; a null element inside
        // the list still throws on replace.
        if (attrs == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String attr : attrs) {
            // A separator is added only once something is in the builder, so the first attribute
            // has no leading comma.
            if (builder.length() != 0) {
                builder.append(',');
            }
            // Commas separate attributes in the request, so a comma inside an attribute becomes a
            // semicolon. Example: ["a,b", "c"] becomes "a;b,c".
            attr = attr.replace(',', ';');
            builder.append(attr);
        }
        return builder.toString();
    }


    /**
     * Parses the results of an "add device attributes" or "remove device attributes"
     * xml request.
     * @param xml The xml response
     */
    public void parseAddRemoveAttributesResult(String xml) throws Exception {
        // Holds the current element's text; it is cleared at each start tag, so an empty result
        // element fails the check below.
        String text = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    text = "";
                    break;
                case XmlPullParser.TEXT:
                    text = parser.getText();
                    break;
                case XmlPullParser.END_TAG:
                    // Only the result element is checked; any other element is ignored, so a
                    // response with no result element passes silently.
                    if (parser.getName().equalsIgnoreCase("result")) {
                        if (!text.equalsIgnoreCase("Success")) {
                            throw new Exception("Add/Remove attributes call failed");
                        }
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
    }

    /**
     * Parses the results of a "get device attributes" xml request.
     * @param  xml The xml response
     * @return List of attributes
     */
    public List<String> parseGetAttributesResult(String xml) throws Exception {
        // Text is cleared at each start tag, so an empty element does not see the previous
        // element's text.
        String text = null;
        List<String> attrs = new ArrayList<>(10);
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    text = "";
                    break;
                case XmlPullParser.TEXT:
                    text = parser.getText();
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equalsIgnoreCase("deviceAttributeName")) {
                        // An absent or blank attribute value adds nothing, so an empty list means
                        // success with no attributes.
                        if (text != null && !text.trim().isEmpty()) {
                            // Splitting on commas reverses the request-side joining; semicolons
                            // put in for embedded commas are not turned back. Example: "a;b,c"
                            // gives ["a;b", "c"].
                            String[] split = text.split(",");
                            for (String str : split) {
                                attrs.add(str);
                            }
                        }
                    }
                    else if(parser.getName().equalsIgnoreCase("result")) {
                        // Either a non-success result or a non-success attribute status aborts the
                        // whole parse, discarding attributes already collected.
                        if(!text.equalsIgnoreCase("Success")) {
                            throw new Exception("Get attributes call failed");
                        }
                    }
                    else if(parser.getName().equalsIgnoreCase("deviceAttributeStatus")) {
                        if(!text.equalsIgnoreCase("Success")) {
                            throw new Exception("Get attributes call failed");
                        }
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        return attrs;
    }
}
