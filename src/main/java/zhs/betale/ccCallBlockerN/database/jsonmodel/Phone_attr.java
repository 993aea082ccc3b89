/*
 * Data holder with a long block threshold, lists of Cusmarks, Exts and Mark_third_srcs entries, an
 * integer security level and a long timestamp. Every field is public and paired with a getter and
 * setter that read or assign it directly, so lists are kept by reference.
 */
package zhs.betale.ccCallBlockerN.database.jsonmodel;

import java.util.List;

public class Phone_attr {
    /**
     * Primitive, so it reads as 0 when never set, not as absent.
     */
    public long block_threshold;

    /**
     * List fields stay null until set; check them before iterating.
     */
    public List<Cusmarks> cusmarks;

    public List<Exts> exts;

    public List<Mark_third_srcs> mark_third_srcs;

    public int security_level;

    public long timestamp;

    public void setBlock_threshold(long block_threshold){
        this.block_threshold = block_threshold;
    }
    public long getBlock_threshold(){
        return this.block_threshold;
    }
    public void setCusmarks(List<Cusmarks> cusmarks){
        // Stores the caller's list itself, so later changes to that list show through the getter.
        this.cusmarks = cusmarks;
    }
    public List<Cusmarks> getCusmarks(){
        return this.cusmarks;
    }
    public void setExts(List<Exts> exts){
        this.exts = exts;
    }
    public List<Exts> getExts(){
        return this.exts;
    }
    public void setMark_third_srcs(List<Mark_third_srcs> mark_third_srcs){
        this.mark_third_srcs = mark_third_srcs;
    }
    public List<Mark_third_srcs> getMark_third_srcs(){
        return this.mark_third_srcs;
    }
    public void setSecurity_level(int security_level){
        this.security_level = security_level;
    }
    public int getSecurity_level(){
        return this.security_level;
    }
    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }
    public long getTimestamp(){
        return this.timestamp;
    }
}
