/*
 * Starts Main's window on the stage that TestFX supplies and redirects System.out into a buffer,
 * then drives the buttons and text fields by id as a user would. Results are checked in three
 * ways: which controls are visible, the printed summary text, and canvas snapshots. Circles are
 * found by scanning a snapshot for one exact green ARGB value, row by row. Timed steps of the
 * training are awaited with WaitForAsyncUtils polling rather than fixed sleeps.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.geometry.Point2D;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Label;
import javafx.scene.image.WritableImage;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.framework.junit5.ApplicationTest;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Drives the window that Main opens, as a user does.
 */
public class MainTest extends ApplicationTest {
    /**
     * Collects everything printed during a test, so assertions can search the text for the summary
     * lines.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    /**
     * Keeps the real standard output so restoreConsole can put it back.
     */
    private PrintStream systemOut;
    /**
     * Kept so a test can check that this first stage closed and that a different window replaced
     * it.
     */
    private Stage stage;

    @Override
    public void start(Stage stage) throws Exception {
        this.stage = stage;
        new Main().start(stage);
    }

    @BeforeEach
    public void captureConsole() {
        systemOut = System.out;
        // Auto-flush puts each println into the buffer at once, so a check right after a click
        // sees it.
        System.setOut(new PrintStream(console, true));
    }

    @AfterEach
    public void restoreConsole() {
        System.setOut(systemOut);
        // Clears the handler that settingsFormSubmitsCancelsAndRejects installs on the FX thread,
        // so exceptions are no longer swallowed in later tests.
        interact(() -> Thread.currentThread().setUncaughtExceptionHandler(null));
    }

    @Test
    public void windowShowsCanvasAndButtonsAfterStart() {
        Canvas canvas = lookup("#canvas").query();
        assertEquals(1112, canvas.getWidth());
        assertEquals(510, canvas.getHeight());
        assertTrue(lookup("#start").query().isVisible());
        assertTrue(lookup("#advSettings").query().isVisible());
        assertTrue(lookup("#endTraining").query().isVisible());
        // The settings fields and their submit button stay hidden until advSettings is clicked.
        assertFalse(lookup("#sizeText").query().isVisible());
        assertFalse(lookup("#subSettings").query().isVisible());
    }

    @Test
    public void trainingCountsDownThenDrawsCircles() throws Exception {
        submitSettings("50", "300", "5");
        clickOn("#start");
        assertFalse(lookup("#start").query().isVisible());
        WaitForAsyncUtils.waitFor(3, TimeUnit.SECONDS, () -> "3".equals(lookup("#showCountDown").queryLabeled().getText()));
        Point2D first = waitForCircle();
        // Once the first green pixel moves or disappears, a later circle has replaced the first
        // one.
        WaitForAsyncUtils.waitFor(3, TimeUnit.SECONDS, () -> !first.equals(greenPixel()));
        Label label = lookup("#showCountDown").query();
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> label.isVisible() && "Training finished".equals(label.getText()));
        // After the last repetition, no green is left on the canvas.
        assertEquals(null, greenPixel());
    }

    @Test
    public void hitAndMissShowInEndTrainingsAccuracy() throws Exception {
        // The 2000 delay leaves time to click a circle before it changes.
        submitSettings("50", "2000", "5");
        clickOn("#start");
        Canvas canvas = lookup("#canvas").query();
        // Before any circle is drawn, and again on the spot of a circle just hit, a click is a miss.
        clickOn(canvas.localToScreen(100, 100));
        Point2D circle = waitForCircle();
        // The point 10 pixels below the topmost green pixel lies inside a size-50 circle, so this
        // click hits it and the circle is erased.
        clickOn(canvas.localToScreen(circle.getX(), circle.getY() + 10));
        assertEquals(null, greenPixel());
        clickOn(canvas.localToScreen(circle.getX(), circle.getY() + 10));
        clickOn("#endTraining");
        // 20.0 is one hit out of five circles, as 1 * 100.0 / 5 in Score.calculateAccuracy.
        assertTrue(console.toString().contains("5 2\nUser NaN 20.0 "), console.toString());
    }

    @Test
    public void settingsFormSubmitsCancelsAndRejects() {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        // Catches exceptions thrown on the FX thread by the submit handler, so the test can check
        // their messages instead of failing.
        interact(() -> Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> thrown.set(e)));
        clickOn("#advSettings");
        assertFalse(lookup("#advSettings").query().isVisible());
        clickOn("#sizeText").write("40");
        clickOn("#delayText").write("300");
        clickOn("#subSettings");
        // With repetitions still empty, submitting fails with this message; rootCause unwraps any
        // wrapping exceptions first.
        assertEquals("Not all values are Inserted", rootCause(thrown.get()).getMessage());
        clickOn("#repetitionsText").write("x");
        clickOn("#subSettings");
        // A non-numeric value fails with a different message, and the form stays open.
        assertEquals("Values aren't inserted Correctly", rootCause(thrown.get()).getMessage());
        assertTrue(lookup("#subSettings").query().isVisible());
        clickOn("#subSettings1");
        assertFalse(lookup("#sizeText").query().isVisible());
        assertTrue(lookup("#advSettings").query().isVisible());
        clickOn("#advSettings");
        // The fields keep their text when the form is reopened, so only the x is erased and
        // replaced with 7.
        clickOn("#repetitionsText").eraseText(1).write("7");
        clickOn("#subSettings");
        assertFalse(lookup("#subSettings").query().isVisible());
        clickOn("#endTraining");
        assertTrue(console.toString().contains("7 0"), console.toString());
    }

    @Test
    public void endTrainingReopensWindowAndPrintsSummary() {
        clickOn("#endTraining");
        assertFalse(stage.isShowing());
        assertNotSame(stage, lookup("#start").query().getScene().getWindow());
        assertTrue(lookup("#start").query().getScene().getWindow().isShowing());
        String today = DateTimeFormatter.ofPattern("dd/MM/yyyy").format(LocalDate.now());
        // When no settings are submitted, the printed count is 30, followed by NaN, 0.0 and
        // today's date in dd/MM/yyyy.
        assertTrue(console.toString().contains("30 0\nUser NaN 0.0 " + today), console.toString());
    }

    private void submitSettings(String size, String delay, String repetitions) {
        clickOn("#advSettings");
        clickOn("#sizeText").write(size);
        clickOn("#delayText").write(delay);
        clickOn("#repetitionsText").write(repetitions);
        clickOn("#subSettings");
    }

    private Point2D waitForCircle() throws Exception {
        // Polls fresh snapshots for up to eight seconds until any circle green appears.
        WaitForAsyncUtils.waitFor(8, TimeUnit.SECONDS, () -> greenPixel() != null);
        return greenPixel();
    }

    // The first pixel, row by row, in the circles' green.
    private Point2D greenPixel() throws Exception {
        Canvas canvas = lookup("#canvas").query();
        // Snapshots must be taken on the FX thread; asyncFx runs it there, and get blocks this
        // thread until the image is ready.
        WritableImage image = WaitForAsyncUtils.asyncFx(() -> canvas.snapshot(null, null)).get();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Only an exact ARGB match counts, and the row-major scan returns the topmost,
                // then leftmost, green pixel.
                if (image.getPixelReader().getArgb(x, y) == 0xff4dbd4a) {
                    return new Point2D(x, y);
                }
            }
        }
        // Null means no circle is drawn; callers rely on this.
        return null;
    }

    private Throwable rootCause(Throwable e) {
        // Follows the getCause chain to the innermost exception.
        return e.getCause() == null ? e : rootCause(e.getCause());
    }
}
