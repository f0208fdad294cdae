package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils (com.lidroid.xutils), which no registry serves: a failed transfer. The
 * exception code is the HTTP status the box answered (400, 404, 511 ...), or 0 when the transfer
 * broke before an answer (then the cause says why).
 */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
