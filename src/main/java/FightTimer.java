/*
 * Schedules itself on its own Timer when constructed, starting at once and repeating every 125 ms,
 * with each tick calling parent.run() on the timer thread.
 */
import java.util.Timer;
import java.util.TimerTask;

class FightTimer extends TimerTask {

    FightCanvas parent;
    Timer timer;

    FightTimer(FightCanvas parent) {
        this.parent = parent;
        timer = new Timer();
        timer.schedule(this, 0, 125);
    }

    public void run() {
        parent.run();
    }

    void stop() {
        // Setting timer to null makes any later stop() return early.
        if (timer == null) {
            return;
        }
        this.cancel();
        timer.cancel();
        timer = null;
    }

}
