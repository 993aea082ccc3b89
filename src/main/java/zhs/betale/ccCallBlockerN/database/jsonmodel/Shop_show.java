/*
 * Data holder whose address, channel, city, companyid, county, name, pid_url, star_level and tel
 * are strings. It also holds a Basic_info record, a Gps record, a list of Exts and an integer
 * quality_lv. Every field is public and paired with a getter and setter that read or assign it
 * with no checks or conversion, so nested records and the list are kept by reference.
 */
package zhs.betale.ccCallBlockerN.database.jsonmodel;

import java.util.List;

public class Shop_show {
    public String address;

    /**
     * Nested record carrying the disable flag and slogan list; null until set.
     */
    public Basic_info basic_info;

    public String channel;

    public String city;

    public String companyid;

    public String county;

    /**
     * Same element type as the exts list in Phone_attr, but a separate list.
     */
    public List<Exts> exts;

    /**
     * Null until set, so check before reading coordinates from it.
     */
    public Gps gps;

    public String name;

    public String pid_url;

    /**
     * Primitive, so it reads as 0 when never set.
     */
    public int quality_lv;

    /**
     * Kept as text, unlike quality_lv, so comparing the two needs a conversion.
     */
    public String star_level;

    public String tel;

    public void setAddress(String address){
        this.address = address;
    }
    public String getAddress(){
        return this.address;
    }
    public void setBasic_info(Basic_info basic_info){
        this.basic_info = basic_info;
    }
    public Basic_info getBasic_info(){
        return this.basic_info;
    }
    public void setChannel(String channel){
        this.channel = channel;
    }
    public String getChannel(){
        return this.channel;
    }
    public void setCity(String city){
        this.city = city;
    }
    public String getCity(){
        return this.city;
    }
    public void setCompanyid(String companyid){
        this.companyid = companyid;
    }
    public String getCompanyid(){
        return this.companyid;
    }
    public void setCounty(String county){
        this.county = county;
    }
    public String getCounty(){
        return this.county;
    }
    public void setExts(List<Exts> exts){
        this.exts = exts;
    }
    public List<Exts> getExts(){
        return this.exts;
    }
    public void setGps(Gps gps){
        this.gps = gps;
    }
    public Gps getGps(){
        return this.gps;
    }
    public void setName(String name){
        this.name = name;
    }
    public String getName(){
        return this.name;
    }
    public void setPid_url(String pid_url){
        this.pid_url = pid_url;
    }
    public String getPid_url(){
        return this.pid_url;
    }
    public void setQuality_lv(int quality_lv){
        this.quality_lv = quality_lv;
    }
    public int getQuality_lv(){
        return this.quality_lv;
    }
    public void setStar_level(String star_level){
        this.star_level = star_level;
    }
    public String getStar_level(){
        return this.star_level;
    }
    public void setTel(String tel){
        this.tel = tel;
    }
    public String getTel(){
        return this.tel;
    }

}
