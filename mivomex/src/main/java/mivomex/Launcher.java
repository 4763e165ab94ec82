package mivomex;

/**
 * Start class of MivoMex.jar: with JavaFX on the class path the jar's main class must not
 * extend Application, so this one only hands on to MivoMex.main.
 */
public class Launcher {

    public static void main(String[] args) {
        MivoMex.main(args);
    }
}
