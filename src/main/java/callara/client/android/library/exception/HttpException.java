package callara.client.android.library.exception;

import callara.client.android.utils.ClientException;

/**
 * A failed request to our server; the message is the text shown to the user.
 */
public class HttpException extends ClientException {

    public final int code;

    public HttpException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
