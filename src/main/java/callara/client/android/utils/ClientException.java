/*
 * Holds a server error code, a message or a cause. getDetail turns whichever is set into text in a
 * fixed order: a code first, then a message given without a cause, then the network text for an
 * IOException cause, and otherwise the generic failure text.
 */
package callara.client.android.utils;

/**
 * The app's error: unchecked, thrown through the stores and handed to listeners' onError.
 * getDetail() is the text shown to the user.
 */
public class ClientException extends RuntimeException {

    /**
     * -1 marks "no server code"; only the int constructor sets another value.
     */
    public static final int ERROR_CODE_UNKNOWN = -1;

    private int errorCode = ERROR_CODE_UNKNOWN;

    public ClientException() {
        super();
    }

    public ClientException(String message) {
        super(message);
    }

    public ClientException(int errorCode) {
        super("errorCode " + errorCode);
        this.errorCode = errorCode;
    }

    public ClientException(Throwable cause) {
        super(cause);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDetail() {
        if (errorCode != ERROR_CODE_UNKNOWN) {
            return "服务器错误(" + errorCode + ")";
        }
        String message = getMessage();
        // With a cause, getMessage is the cause's toString, so it is never shown; only a plain
        // message is.
        if (getCause() == null && message != null && message.length() > 0) {
            return message;
        }
        if (getCause() instanceof java.io.IOException) {
            return "网络不给力，请稍后再试";
        }
        return "操作失败，请稍后再试";
    }
}
