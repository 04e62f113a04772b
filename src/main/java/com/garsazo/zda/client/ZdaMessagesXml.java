package com.garsazo.zda.client;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class helps to build and parse Messages-related (receive, acknowledge)
 * requests to ZDA service and parse respective responses.
 */
public class ZdaMessagesXml {
  /**
   * This class represents a message from ZDA
   */
  public static class Message {
    /**
     * Date and time fields are joined with a space and read as UTC.
     */
    private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private String guid;
    private long utcTimestamp;
    private String subject;
    private String body;

    public Message(String guid, long utcTimestamp, String subject, String body) {
      this.guid = guid;
      this.utcTimestamp = utcTimestamp;
      this.subject = subject;
      this.body = body;
    }

    public Message(String guid, String date, String time, String subject, String body) {
      this.guid = guid;
      this.utcTimestamp = parseDateTime(date, time);
      this.subject = subject;
      this.body = body;
    }

    private long parseDateTime(String date, String time) {
      try {
        SimpleDateFormat dateParser = new SimpleDateFormat(DATETIME_FORMAT);
        dateParser.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Result is in seconds, not milliseconds; e.g. "1970-01-01" "00:01:40" gives 100.
        return dateParser.parse(date + " " + time).getTime() / 1000;
      } catch (ParseException e) {
        // An unparsable date gives timestamp 0 instead of failing the message.
        return 0;
      }
    }

    public String getBody() {
      return body;
    }

    public String getGuid() {
      return guid;
    }

    public String getSubject() {
      return subject;
    }

    public long getUtcTimestamp() {
      return utcTimestamp;
    }
  }

  /**
   * Builds "Acknowledge Messages" request for ZDA service
   * @param messages A list of messages' <code>Message</code> structures to be acknowledged
   * @return An XML string to be passed as parameter when calling
   * a respective method of <code>ZDAEventService</code> class
   */
  public String buildAckMessagesRequest(List messages) {
    StringBuilder requestXml = new StringBuilder();
    requestXml.append("<request>\n")
        .append("  <action>ack</action>\n")
        .append("  <GUIDS>\n");

    // The GUID text is inserted unescaped into the XML.
    for (Message message : (List<Message>)messages) {
      requestXml.append("    <GUID>")
        .append(message.getGuid())
        .append("</GUID>\n");
    }

    requestXml.append("  </GUIDS>\n")
        .append("</request>");

    return requestXml.toString();
  }

  /**
   * Builds "Get Messages" request for ZDA service
   * @return An XML string to be passed as parameter when calling
   * a respective method of <code>ZDAEventService</code> class
   */
  public String buildReceiveMessagesRequest() {
    return "<request>\n" +
        "    <action>receive</action>\n" +
        "</request>";
  }

  /**
   * Parses a response of the "Acknowledge Messages" request of ZDA service.
   * If the check fails, an exception is being thrown
   * @param response XML-text response returned by <code>ZDAEventService</code>
   * @throws Exception if there's something wrong with the response
   */
  public void parseAckMessagesResult(String response) throws Exception {
    XmlPullParser parser = Xml.newPullParser();
    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
    parser.setInput(new StringReader(response));

    String token = null;

    // Only the closing <result> tag is checked, using the last text seen. Any text other than
    // "Success" throws. A <result> with no text before it throws a NullPointerException.
    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
      switch (event) {
        case XmlPullParser.START_TAG:
          break;
        case XmlPullParser.TEXT:
          // Whitespace between tags is also reported as TEXT, so token holds the most recent text
          // node of any kind.
          token = parser.getText();
          break;
        case XmlPullParser.END_TAG: {
          if (parser.getName().equals("result")) {
            if (!token.equals("Success")) {
              throw new Exception("Ack messages call failed");
            }
          }
        }
        break;
      }
    }
  }

  /**
   * Parses a response of the "Get Messages" request of ZDA service.
   * @param response XML-text response returned by <code>ZDAEventService</code>
   * @return A list of <code>Message</code> structures with messages received
   * @throws IOException Throws if there's something wrong with the XML text
   * @throws XmlPullParserException Throws if there's something wrong with the XML text
   */
  public List parseReceiveMessagesResult(String response) throws IOException, XmlPullParserException {
    List messages = new ArrayList<Message>(10);
    XmlPullParser parser = Xml.newPullParser();
    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
    parser.setInput(new StringReader(response));

    String token = null;
    String guid = null;
    String date = null;
    String time = null;
    String title = null;
    String note = null;

    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
      switch (event) {
        case XmlPullParser.START_TAG:
          // Fields are reset at each <message> so values do not carry over from the previous
          // message.
          if (parser.getName().equals("message")) {
            guid = null;
            date = null;
            time = null;
            title = null;
            note = null;
          }
          break;
        case XmlPullParser.TEXT:
          token = parser.getText();
          break;
        case XmlPullParser.END_TAG: {
          if (parser.getName().equals("message")) {
            // A message missing any of the five fields is dropped without error.
            if (guid != null && date != null && time != null && title != null && note != null) {
              Message message = new Message(guid, date, time, title, note);
              messages.add(message);
            }
          } else if (parser.getName().equals("GUID")) {
            guid = token;
          } else if (parser.getName().equals("date")) {
            date = token;
          } else if (parser.getName().equals("time")) {
            time = token;
          } else if (parser.getName().equals("title")) {
            title = token;
          } else if (parser.getName().equals("note")) {
            note = token;
          }
        }
        break;
      }
    }

    return messages;
  }
}
