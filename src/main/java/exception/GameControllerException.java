/*
 * Checked exception that enterButtonActions throws for missing or non-numeric settings.
 */
package exception;

public class GameControllerException extends Exception {

    public GameControllerException(){}

    public GameControllerException(String message){
        super(message);
    }
}
