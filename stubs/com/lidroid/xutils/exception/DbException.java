package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils (com.lidroid.xutils), which no registry serves: the error DbUtils throws
 * when the task database can't be read or written.
 */
public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
