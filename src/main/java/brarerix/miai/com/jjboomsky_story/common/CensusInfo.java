/*
 * Carries one report's event and content; the package-private toJson writes them as a JSON object
 * with keys event and content, which DataService posts as the request body.
 */
package brarerix.miai.com.jjboomsky_story.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次统计上报: 事件名和它的内容
 */
public class CensusInfo {
    private String event;
    private String content;

    public CensusInfo(String event, String content) {
        this.event = event;
        this.content = content;
    }

    String toJson() throws JSONException {
        return new JSONObject().put("event", event).put("content", content).toString();
    }
}
