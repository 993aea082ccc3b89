/*
 * Stores a phone number as an ObjectBox entity together with a timestamp, a blockedrule string, a
 * read status, a shouldDisallowCall flag and a card id. The shorter constructors chain to the
 * five-argument one, filling in false and card "1", and every constructor starts the status as
 * STATUS_UNREAD. BlockedPhoneModelCursor writes these objects into the store, and
 * BlockedPhoneListViewModel rebuilds one from an Android Cursor row.
 */
package zhs.betale.ccCallBlockerN.liteorm.model;

import io.objectbox.annotation.Entity;

@Entity
public class BlockedPhoneModel extends BaseModel {

    public static final String KEY_ID = BaseModel.KEY_ID;
    /**
     * Each key string equals the field name it refers to, e.g. FORMADDRESS is "number" and
     * FORMTIME is "timestamp".
     */
    public static final String FORMADDRESS = "number";
    public static final String FORMTIME = "timestamp";
    public static final String BLOCKEDRULE="blockedrule";
    public static final String STATUS="status";

    public static final String CARD_ID ="cardid";

    /**
     * status is not checked against these two values; setStatus stores any int.
     */
    public static final int STATUS_READ=1;
    public static final int STATUS_UNREAD=0;


    public String number;
    public long timestamp;
    public String blockedrule;

    public int status= STATUS_UNREAD;

    public boolean shouldDisallowCall =false;

    public String cardid ="1";



    public BlockedPhoneModel() {
        super();

        status=STATUS_UNREAD;
        shouldDisallowCall =false;
        cardid ="1";
    }

    /**
     * Delegates with shouldDisallowCall false and card "1", e.g. ("123", "r", 0L) gives status 0
     * and cardid "1".
     */
    public BlockedPhoneModel(String number, String blockedrule, long timestamp) {

        this(number, blockedrule, timestamp, false,"1");

    }

    public BlockedPhoneModel(String number, String blockedrule, long timestamp, boolean shouldDisallowCall) {
        this(number, blockedrule, timestamp, shouldDisallowCall,"1");
    }


    public BlockedPhoneModel(String number, String blockedrule, long timestamp, boolean shouldDisallowCall,String card_id) {
        this.number = number;
        this.timestamp =timestamp;
        this.blockedrule = blockedrule;
        this.status=STATUS_UNREAD;
        this.shouldDisallowCall = shouldDisallowCall;

        cardid =card_id;
    }

    public String getBlockedrule() {
        return blockedrule;
    }

    public String getCardId() {
        // A null cardid, possible through the five-argument constructor, setCardId, or an object
        // stored without one, reads back as "1".
        return cardid ==null?"1": cardid;
    }

    public String getNumber() {
        return number;
    }

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isShouldDisallowCall() {
        return shouldDisallowCall;
    }

    public void setBlockedrule(String blockedrule) {
        this.blockedrule = blockedrule;
    }

    public void setCardId(String card_id) {
        this.cardid = card_id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setShouldDisallowCall(boolean shouldDisallowCall) {
        this.shouldDisallowCall = shouldDisallowCall;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
