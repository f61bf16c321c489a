/*
 * Counts down an interval for either a Widget (kind 0) or a ListItem (kind 1); tick subtracts
 * elapsed time and reports expiry, and reloading is left to the caller.
 */
package unnamed;

public final class Countdown {
    public ListItem target;
    public Widget owner;
    public int remaining;
    public int startTime;
    public boolean repeating;
    public int kind;

    public Countdown(Widget owner, int start, int interval, boolean repeating) {
        this.kind= 0;
        this.owner= owner;
        configure(start, interval, repeating);
    }

    public Countdown(ListItem target, int start, int interval, boolean repeating) {
        this.kind= 1;
        this.target= target;
        configure(start, interval, repeating);
    }

    private void configure(int start, int interval, boolean repeating) {
        this.startTime= start;
        this.remaining= interval;
        this.repeating= repeating;
    }

    /**
     * Returns true once remaining drops to zero or below; for example, remaining 100 after ticks
     * of 60 and 40 expires on the second tick.
     */
    public final boolean tick(int deltaT) {
        this.remaining-= deltaT;
        if (this.remaining <= 0) {
            return true;
        }
        return false;
    }
}
