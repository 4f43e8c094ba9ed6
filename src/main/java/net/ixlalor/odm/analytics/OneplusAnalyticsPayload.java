package net.ixlalor.odm.analytics;

/**
 * OneplusAnalyticsPayload entity class supporting that encapsulate the analytics payload which include id, timestamp and category.
 */
public class OneplusAnalyticsPayload {
    /**
     * Every field is set only by the constructor and there are no setters, so an instance never
     * changes after creation.
     */
    private int     mId;
    private String  mPayload;
    private String  mTimestamp;
    private String  mCategory;

    /**
     * OneplusAnalyticsPayload constructor supporting that OneplusAnalyticsPayload entity class Constructor.
     * @param id     The id of the payload.
     * @param payload  The payload which you want to upload.
     * @param timestamp The timestamp when you generate the payload.
     * @param category The category for filtering.
     */
    public OneplusAnalyticsPayload(int id, String payload, String timestamp, String category) {
        // No argument is checked: any int id is kept, and null or empty strings are stored as
        // given.
        mId = id;
        mPayload    = payload;
        mTimestamp  = timestamp;
        mCategory   = category;
    }

    /**
     * getId supporting that get the id for the instance of the analytics payload.
     * @return int The id for the instance of the analytics payload.
     */
    public int getId() {
        return mId;
    }

    /**
     * getPayload supporting that get the payload for the instance of the analytics payload.
     * @return String The payload for the instance of the analytics payload.
     */
    public String getPayload() {
        return mPayload;
    }

    /**
     * getTimestamp supporting that get the timestamp for the instance of the analytics payload.
     * @return String The timestamp for the instance of the analytics payload.
     */
    public String getTimestamp() {
        return mTimestamp;
    }

    /**
     * getCategory supporting that get the category for the instance of the analytics payload.
     * @return String The category for the instance of the analytics payload.
     */
    public String getCategory() {
        return mCategory;
    }
}
