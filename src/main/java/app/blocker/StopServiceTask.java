/*
 * A Runnable that stops the given InCallInfoService on whichever thread runs it.
 */
package app.blocker;

import zhs.betale.ccCallBlockerN.InCallInfoService;

public class StopServiceTask implements Runnable{
    public final InCallInfoService service;

    public StopServiceTask(InCallInfoService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.stopSelf();
    }
}
