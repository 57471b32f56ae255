/*
 * Runs a reaction-time training game on a 1112 by 510 region of the canvas. The start button
 * begins a one-second countdown on a java.util.Timer, and each tick is passed to the JavaFX
 * thread. When the countdown runs out, gameProgress sets up a Timeline that draws one circle at a
 * random spot each delay. clickAction records hits, misses and the time from each shown circle to
 * the click. The settings panel replaces size, delay and repetition count, and delay and count
 * only take effect if set before the countdown ends. endTraining stops the game, reopens the
 * layout in a new window and prints the average time and accuracy.
 */
package controller;

import exception.GameControllerException;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.util.Duration;

import model.GameScore;
import model.GameScoreList;
import model.Score;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import scenerie.CircleModel;

public class GameController implements Initializable {

    @FXML
    private Label showCountDown, sizeLabel, delayLabel, repetitionsLabel;
    @FXML
    private Button start, advSettings, endTraining, subSettings, subSettings1;
    @FXML
    private Canvas canvas;
    @FXML
    private TextField sizeText, delayText, repetitionsText;
    private GraphicsContext graphicsContext;
    private CircleModel circleModel;
    private GameScoreList gameScoreList;
    /**
     * Countdown counter for startTraining, which setInterval decrements once per timer tick.
     */
    private int interval;
    private Timer timer;
    private Timeline tl;
    private int amountMissed;
    private int amountHit;
    /**
     * Milliseconds at which the current circle was drawn, or 0 when none is shown.
     */
    private long timestamp = 0;
    private int delayMain;
    private boolean countDownOver = false;
    /**
     * Stays false until the first timed click, so that click's reaction time is never added to
     * gameScoreList.
     */
    private boolean firstUserInput = false;
    /**
     * showAmount counts down once per drawn circle, while showAmountControl keeps the configured
     * total for the accuracy figure.
     */
    private int showAmount, showAmountControl;
    private double sizeMain;
    private Score score;


    /**
     * The defaults are 30 circles of radius 50, one every 1000 ms, and sizeMain takes its value
     * from the circle's initial radius.
     */
    public GameController() {
        this.circleModel = new CircleModel(50, 50, 50);
        this.tl = new Timeline();
        this.showAmount = 30;
        this.gameScoreList = new GameScoreList();
        this.delayMain = 1000;
        this.sizeMain = circleModel.getRadius();
        this.score = new Score();
        this.showAmountControl = 30;
    }

    @FXML
    private void startTraining(ActionEvent event) {
        start.setVisible(false);
        // Clears only the top 1112 by 510 drawing area, the same region every redraw uses.
        graphicsContext.clearRect(0, 0, 1112, 510);
        graphicsContext.setFill(javafx.scene.paint.Color.web("#ccfcdd"));
        int delay = 1000;
        int period = 1000;
        timer = new Timer();
        interval = 3;
        // The first tick fires after one second and then every second, so with interval at 3 the
        // label shows 3, 2, 1, and on the fourth tick setInterval stops the timer and starts the
        // game.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread, so the label update and the game start are
                // handed to the JavaFX application thread.
                Platform.runLater(() -> showCountDown.setText(Integer.toString(setInterval() + 1)));
            }
        }, delay, period);

    }

    /**
     * gameProgress must run first so the timeline has its key frame and cycle count before play.
     */
    public void startThisShit() {
        System.out.println("hi :)");
        gameProgress();
        tl.play();
    }

    @FXML
    private void clickAction(MouseEvent event) {
        long shownAt = timestamp;
        // A hit is any click inside the shown circle's bounding square, edges included, so clicks
        // in its corners also count.
        if(shownAt != 0 && circleModel.getyPos() <= event.getY() && circleModel.getyPos() + (circleModel.getRadius()*2) >= event.getY() &&
                circleModel.getxPos() <= event.getX() && circleModel.getxPos() + (circleModel.getRadius()*2) >= event.getX()){
            graphicsContext.clearRect(0, 0, 1112, 510);
            timestamp = 0;
            amountHit++;
            if(showAmount < 0) {
                tl.stop();
            }
        } else{
            amountMissed++;
        }
        // A timestamp of 0 means no circle is shown. The first timed click is skipped, and later
        // clicks on a shown circle are recorded whether they hit or missed.
        if (shownAt != 0) {
            // Reaction time in milliseconds, from the moment the circle was drawn to this click.
            long calcTime = System.currentTimeMillis() - shownAt;
            System.out.println(calcTime);
            if(firstUserInput) {
                gameScoreList.addGameScore(new GameScore(calcTime));
            } else{
                firstUserInput = true;
            }
        }
    }

    public void makeRandomCircle(){
        // Decremented before drawing, so after the configured number of circles showAmount is 0.
        showAmount--;
        System.out.println(showAmount);
        Random r = new Random();
        // The range leaves room for the oval of radius sizeMain, so it ends within 1112 by 510.
        double y = (510-2*sizeMain) * r.nextDouble();
        // For example, with radius 50, x lies in 0 to 1012 and y in 0 to 410, so the 100-wide oval
        // fits.
        double x = (1112-2*sizeMain) * r.nextDouble();
        graphicsContext.clearRect(0, 0, 1112, 510);
        // Position and radius go into circleModel because clickAction hit-tests against it, and
        // the oval is drawn from its top-left corner with width and height twice the radius.
        circleModel.setyPos(y);
        circleModel.setxPos(x);
        circleModel.setRadius(sizeMain);
        graphicsContext.setFill(javafx.scene.paint.Color.web("#4dbd4a"));
        graphicsContext.fillOval(circleModel.getxPos(), circleModel.getyPos(), circleModel.getRadius()*2, circleModel.getRadius()*2);
    }

    /**
     * Shows the settings fields and their two buttons and hides advSettings and endTraining, and
     * makeInVis reverses exactly these changes.
     */
    public void makeVis() {
        advSettings.setVisible(false);
        endTraining.setVisible(false);
        sizeLabel.setVisible(true);
        sizeText.setVisible(true);
        delayLabel.setVisible(true);
        delayText.setVisible(true);
        repetitionsLabel.setVisible(true);
        repetitionsText.setVisible(true);
        subSettings.setVisible(true);
        subSettings1.setVisible(true);
    }

    public void makeInVis() {
        sizeLabel.setVisible(false);
        sizeText.setVisible(false);
        delayLabel.setVisible(false);
        delayText.setVisible(false);
        repetitionsLabel.setVisible(false);
        repetitionsText.setVisible(false);
        subSettings.setVisible(false);
        subSettings1.setVisible(false);
        advSettings.setVisible(true);
        endTraining.setVisible(true);
    }

    @FXML
    public void advSettings(ActionEvent event) {
        makeVis();
    }

    public void endScreen() {
            graphicsContext.clearRect(0, 0, 1112, 510);
            // Resetting timestamp makes later clicks count as misses with no timing.
            timestamp = 0;
            showCountDown.setText("Training finished");
            showCountDown.setVisible(true);
            System.out.println("hi");
    }

    @FXML
    public void enterButtonActions(ActionEvent event) throws GameControllerException {
        // isNumeric accepts only digits, so delay and repetitions must be whole numbers without a
        // sign, while isParsable also lets size be a decimal such as 37.5, and a digit string
        // beyond int range makes Integer.parseInt throw NumberFormatException.
        if (!sizeText.getText().isEmpty() && !delayText.getText().isEmpty() && !repetitionsText.getText().isEmpty()) {
            if (!(StringUtils.isNumeric(delayText.getText()) && NumberUtils.isParsable(sizeText.getText()) && StringUtils.isNumeric(repetitionsText.getText()))) {
                throw new GameControllerException("Values aren't inserted Correctly");
            } else {
                // sizeMain is read by every later makeRandomCircle, but delayMain and showAmount
                // are only used when gameProgress builds the timeline.
                sizeMain = Double.parseDouble(sizeText.getText());
                delayMain = Integer.parseInt(delayText.getText());
                showAmount = Integer.parseInt(repetitionsText.getText());
                showAmountControl = Integer.parseInt(repetitionsText.getText());
                System.out.println("Success");
                makeInVis();
            }
        } else {
            // An empty field is rejected before the numeric checks, and no setting is changed.
            throw new GameControllerException("Not all values are Inserted");
        }
    }

    @FXML
    public void cancelButtonActions() {
        makeInVis();
    }

    @FXML
    public void endTraining(ActionEvent event) throws IOException {
        // The circle timeline is stopped first so no frame draws after the window closes.
        tl.stop();
        graphicsContext.clearRect(0, 0, 1112, 510);
        // The window is found through an injected node, then closed and replaced by a new window
        // loaded from the same layout.
        Stage primaryStage = (Stage)delayLabel.getScene().getWindow();
        primaryStage.close();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/sample.fxml"));
        Parent root = fxmlLoader.load();
        Stage stage = new Stage();
        // Unlike in Main, this scene takes its size from the loaded root rather than 1112 by 672.
        stage.setScene(new Scene(root));
        stage.show();
        // The date is printed as day/month/four-digit year.
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        LocalDateTime now = LocalDateTime.now();
        System.out.println(showAmountControl + " " + amountMissed);
        // Accuracy is the share of circles hit. With no recorded reaction times, the average is NaN.
        System.out.println("User " + gameScoreList.getAverage() + " " + score.calculateAccuracy(showAmountControl, amountHit) + " " + dtf.format(now));
    }

    public void startProcedure(){
        // Draws a 50 by 50 oval at (100, 100) and sends a synthetic primary click at that point
        // through clickAction, so whether it counts as a hit depends on timestamp being nonzero
        // and circleModel covering that point, not on this oval.
        graphicsContext.fillOval(100, 100, 50, 50);
        MouseEvent mouseEvent = new MouseEvent(MouseEvent.MOUSE_CLICKED, 100, 100, 0, 0, MouseButton.PRIMARY, 1, true, true, true, true, true, true, true, true, true, true, null );
        clickAction(mouseEvent);
    }

    public void gameProgress(){
        KeyFrame frame = new KeyFrame(
                Duration.millis(delayMain),
                keyFrameEvent -> {
                    // The timestamp is taken just before the circle is drawn, so the reaction time
                    // starts at the draw.
                    this.timestamp = System.currentTimeMillis();
                    makeRandomCircle();
                }
        );
        // The end screen comes one more delay after the last circle, so it can still be clicked.
        tl.setOnFinished(finished -> new Timeline(new KeyFrame(Duration.millis(delayMain), end -> {
            endScreen();
            System.out.println("hi:))");
        })).play());
        // One key frame at delayMain per cycle means the first circle appears one delay after
        // play, and each later one a delay after the previous.
        tl.getKeyFrames().add(frame);
        // With the default of 30, the timeline runs 30 cycles and draws 30 circles.
        tl.setCycleCount(showAmount);
    }

    // Counts the countdown down once per tick and starts the game when it reaches zero.
    private int setInterval() {
        if (interval == 0) {
            // Cancelling here stops further ticks before the game starts, so startThisShit runs
            // once.
            timer.cancel();
            showCountDown.setVisible(false);
            startThisShit();
        }
        return --interval;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // FXML injects the canvas after the constructor runs, so the graphics context that every
        // drawing method uses can only be taken here.
        this.graphicsContext = canvas.getGraphicsContext2D();
    }

}
