/*
 * Data holder for a disable flag and a list of Slogan entries, each a public field with a getter
 * and setter. The flag is false and the list null until set.
 */
package zhs.betale.ccCallBlockerN.database.jsonmodel;

import java.util.List;

public class Basic_info {
    public boolean disable;

    public List<Slogan> slogan;

    public void setDisable(boolean disable){
        this.disable = disable;
    }
    public boolean getDisable(){
        return this.disable;
    }
    public void setSlogan(List<Slogan> slogan){
        this.slogan = slogan;
    }
    public List<Slogan> getSlogan(){
        return this.slogan;
    }
}
