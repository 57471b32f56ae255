/*
 * Checks the model's arithmetic without any UI: the mean of reaction times in GameScoreList, and
 * the hit percentage from Score.
 */
package model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class ModelTest {

    @Test
    public void averageOfReactionTimesAndNaNWithNone() {
        GameScoreList gameScoreList = new GameScoreList();
        // JUnit's double assertEquals treats NaN as equal to NaN, so an empty list must average to
        // NaN.
        assertEquals(Double.NaN, gameScoreList.getAverage());
        gameScoreList.addGameScore(new GameScore(300));
        gameScoreList.addGameScore(new GameScore(500));
        gameScoreList.addGameScore(new GameScore(100));
        // (300 + 500 + 100) / 3 = 300.0.
        assertEquals(300.0, gameScoreList.getAverage());
    }

    @Test
    public void accuracyIsThePercentageOfCirclesHit() {
        // 3 hits of 4 give 3 * 100.0 / 4 = 75.0.
        assertEquals(75.0, new Score().calculateAccuracy(4, 3));
    }
}
