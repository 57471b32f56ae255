package model;

/**
 * One reaction time in milliseconds.
 */
public class GameScore {
    private long time;

    public GameScore(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
