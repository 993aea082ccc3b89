/*
 * Event for a delayed block; its constructor keeps none of its arguments.
 */
package app.blocker.event;

public class BlockDelayEvent {
    public BlockDelayEvent(String number,String label,long delaySeconds){

    }
}
