package com.elsarix.extension.pdfreader.events;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the level strings of the PDF view's status events: JSON that the ActionScript side
 * parses.
 */
public class PDFViewEvent
{
    public static String formatForEvent(int identifier)
    {
        return new JSONObject(event(identifier)).toString();
    }


    public static String formatForErrorEvent(int identifier, int code, String message)
    {
        Map<String, Object> event = event(identifier);
        event.put("code", code);
        event.put("message", message);
        return new JSONObject(event).toString();
    }


    private static Map<String, Object> event(int identifier)
    {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("identifier", identifier);
        return event;
    }
}
