package valvalia;

/**
 * Start class of ValvaLia.jar: with JavaFX on the class path the jar's main class must not
 * extend Application, so this one only hands on to ValvaLia.main.
 */
public class Launcher {

    public static void main(String[] args) {
        ValvaLia.main(args);
    }
}
