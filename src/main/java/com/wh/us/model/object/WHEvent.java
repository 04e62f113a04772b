package com.wh.us.model.object;

import java.io.Serializable;
import java.util.List;

/**
 * An event of a competition: its markets, its ISO 8601 start time and the count of secondary
 * markets. Serializable so it can be put in an Intent.
 */
public class WHEvent implements Serializable {
    private String eventId;
    private String eventName;
    private String startsAt;
    private List<WHMarket> markets;
    private WHEventCounts counts;

    public String getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getStartsAt() {
        return startsAt;
    }

    public List<WHMarket> getMarkets() {
        return markets;
    }

    /**
     * 0 when the server sent no counts.
     */
    public int getSecondaryMarketCount() {
        return counts == null ? 0 : counts.getSecondaryMarkets();
    }
}
