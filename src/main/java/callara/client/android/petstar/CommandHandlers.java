package callara.client.android.petstar;

/**
 * create a command with something to do.
 *
 */
public interface CommandHandlers {

    /**
     * when back pressed, execute command
     */
    boolean onBackPressed();

    /**
     * execute command by url.
     */
    boolean executeCommand(String url);

}
