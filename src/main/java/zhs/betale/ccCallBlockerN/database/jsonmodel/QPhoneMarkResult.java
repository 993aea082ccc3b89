/*
 * Top-level record holding an integer error code and a Phone_call_result, which in turn holds the
 * Call list. Both are public fields with plain getters and setters.
 */
package zhs.betale.ccCallBlockerN.database.jsonmodel;

public class QPhoneMarkResult {
    /**
     * Reads as 0 when never set.
     */
    public int error_code;

    public Phone_call_result phone_call_result;

    public void setError_code(int error_code){
        this.error_code = error_code;
    }
    public int getError_code(){
        return this.error_code;
    }
    public void setPhone_call_result(Phone_call_result phone_call_result){
        this.phone_call_result = phone_call_result;
    }
    public Phone_call_result getPhone_call_result(){
        return this.phone_call_result;
    }
}
