/*
 * Stand-in for jsqlite.Exception of the SpatiaLite Java binding (javasqlite), which is not
 * available here: the checked error of jsqlite.Database.
 */
package jsqlite;

/** An error from the database. */
public class Exception extends java.lang.Exception {
    public Exception(String message) {
        super(message);
    }
}
