/*
 * Collects GameScore entries in the order added and reports the mean of their times.
 */
package model;

import java.util.ArrayList;

public class GameScoreList {
    private ArrayList<GameScore> gameScores;

    public GameScoreList() {
        this.gameScores = new ArrayList<>();
    }

    public double getAverage(){
        double temp = 0;
        for(GameScore gs: gameScores){
            temp = temp + gs.getTime();
        }
        // With no entries this divides 0 by 0 and returns NaN instead of throwing.
        return temp/gameScores.size();
    }

    public void addGameScore(GameScore gameScore){
        gameScores.add(gameScore);
    }

    /**
     * Returns the list itself, so changes made through it also change what getAverage sees.
     */
    public ArrayList<GameScore> getGameScores() {
        return gameScores;
    }

    public void setGameScores(ArrayList<GameScore> gameScores) {
        this.gameScores = gameScores;
    }
}
