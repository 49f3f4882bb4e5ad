/*
 * Stand-in for jsqlite.Callback of the SpatiaLite Java binding (javasqlite): receives the rows of
 * Database.exec.
 */
package jsqlite;

/** Receives a query's column names and types once, then each row as text. */
public interface Callback {
    void columns(String[] coldata);

    void types(String[] types);

    /** One row, each value as text or null; returning true stops the query. */
    boolean newrow(String[] rowdata);
}
