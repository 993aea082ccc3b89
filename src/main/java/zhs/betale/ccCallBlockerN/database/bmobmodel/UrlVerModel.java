/*
 * Holds one Bmob record made of eight String fields, each exposed through a plain getter and
 * setter pair with no validation, conversion or logic between them.
 */
package zhs.betale.ccCallBlockerN.database.bmobmodel;

import cn.bmob.v3.BmobObject;

/**
 * No constructor is declared, so the implicit no-argument one applies and every field starts null
 * until its setter runs.
 */
public class UrlVerModel extends BmobObject {
    public String urlver;
    public String bei;
    public String desc;
    public String js;
    public String make;
    public String parse;

    /**
     * Returned exactly as stored; this getter and the others return null for any field never set.
     */
    public String versionName;
    public String wei;

    public String getBei() {
        return bei;
    }

    public String getDesc() {
        return desc;
    }

    public String getJs() {
        return js;
    }

    public String getMake() {
        return make;
    }

    public String getParse() {
        return parse;
    }

    public String getUrlver() {
        return urlver;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getWei() {
        return wei;
    }

    public void setBei(String bei) {
        this.bei = bei;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setJs(String js) {
        this.js = js;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setParse(String parse) {
        this.parse = parse;
    }

    public void setUrlver(String urlver) {
        this.urlver = urlver;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setWei(String wei) {
        this.wei = wei;
    }
}
