/*
 * Stand-in for jsqlite.Constants of the SpatiaLite Java binding (javasqlite): the open mode used.
 */
package jsqlite;

/** SQLite constants. */
public final class Constants {
    /** Open flag: read-only (SQLITE_OPEN_READONLY). */
    public static final int SQLITE_OPEN_READONLY = 0x00000001;

    private Constants() {
    }
}
