/*
 * Data holder grouping a Phone_attr record, a Shop_show record and a long timestamp. Each is a
 * public field with a getter and setter, and the two records stay null until set.
 */
package zhs.betale.ccCallBlockerN.database.jsonmodel;

public class Info {
    public Phone_attr phone_attr;

    public Shop_show shop_show;

    /**
     * Primitive, so it reads as 0 when never set.
     */
    public long timestamp;

    public void setPhone_attr(Phone_attr phone_attr){
        this.phone_attr = phone_attr;
    }
    public Phone_attr getPhone_attr(){
        return this.phone_attr;
    }
    public void setShop_show(Shop_show shop_show){
        this.shop_show = shop_show;
    }
    public Shop_show getShop_show(){
        return this.shop_show;
    }
    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }
    public long getTimestamp(){
        return this.timestamp;
    }
}
