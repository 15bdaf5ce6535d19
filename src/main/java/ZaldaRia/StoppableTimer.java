/*
 * Gives Timer a stop method that cancels the timer and its scheduled tasks.
 */
package ZaldaRia;

import java.util.Timer;

class StoppableTimer extends Timer {
    public void stop() {
        this.cancel();
    }
}
