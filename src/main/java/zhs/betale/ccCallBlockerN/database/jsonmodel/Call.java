/*
 * Data holder pairing an integer id with an Info record; both are public fields with plain getters
 * and setters.
 */
package zhs.betale.ccCallBlockerN.database.jsonmodel;

public class Call {
    public int id;

    public Info info;

    public void setId(int id){
        this.id = id;
    }
    public int getId(){
        return this.id;
    }
    public void setInfo(Info info){
        this.info = info;
    }
    public Info getInfo(){
        return this.info;
    }
}
