/*
 * Stand-in for xUtils 2's database exception (the xUtils library is not served by any registry):
 * what DbUtils throws when a statement fails.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
