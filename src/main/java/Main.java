/*
 * Starts the JavaFX application and shows the layout from /fxml/sample.fxml on the primary stage.
 */
import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Main extends Application {

        @Override
        public void start(Stage primaryStage) throws Exception {
            //creating root with it designed graphical user interface.
            Parent root = FXMLLoader.load(getClass().getResource("/fxml/sample.fxml"));
            // The window is 1112 wide, matching the width of the area GameController draws circles
            // in.
            primaryStage.setScene(new Scene(root, 1112, 672));
            primaryStage.show();

        }

        public static void main(String[] args) {
            // launch creates this class on the JavaFX thread and calls start.
            launch(args);
        }

}
