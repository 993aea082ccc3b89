/*
 * Data holder pairing a list of Call entries with an area code string. The list is stored as given
 * and stays null until set.
 */
package zhs.betale.ccCallBlockerN.database.jsonmodel;

import java.util.List;

public class Phone_call_result {
    public List<Call> call;

    public String phone_area_code;

    public void setCall(List<Call> call){
        this.call = call;
    }
    public List<Call> getCall(){
        return this.call;
    }
    public void setPhone_area_code(String phone_area_code){
        this.phone_area_code = phone_area_code;
    }
    public String getPhone_area_code(){
        return this.phone_area_code;
    }
}
