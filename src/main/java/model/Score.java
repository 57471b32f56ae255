package model;

public class Score {

    /**
     * The percentage of the training's circles that were hit.
     */
    public double calculateAccuracy(int total, int hits){
        return hits * 100.0 / total;
    }
}
