package app.blocker.event;

public class RuleDownloadProgress {
    /**
     * Posted before the block delay with number, label and delay seconds.
     */
    public RuleDownloadProgress(String number,String infostr,long timeSleep){

    }
}
