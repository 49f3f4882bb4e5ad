/*
 * Stand-in for the SQL Server behind WSTransfer.ashx: the functions its filter conditions use
 * (left, right, DATEADD, getdate), registered on the stand-in server's SQLite database, and the
 * plain translation a condition needs to parse in SQLite.
 */
package stubs.server;

import org.sqlite.Function;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

final class SqlServerDialect {
    /** Dates as the app writes them (UPDTIME, upddate). */
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private SqlServerDialect() {
    }

    /**
     * A SQL Server condition as SQLite parses it: LEFT and RIGHT are keywords in SQLite, so their
     * calls are quoted as function names, and DATEADD's date part becomes a string argument.
     */
    static String translate(String condition) {
        return condition.replaceAll("(?i)\\b(left|right)\\s*\\(", "\"$1\"(")
                .replaceAll("(?i)\\bDATEADD\\s*\\(\\s*(\\w+)\\s*,", "DATEADD('$1',");
    }

    static void register(Connection db) throws SQLException {
        Function.create(db, "left", new Function() {
            @Override
            protected void xFunc() throws SQLException {
                String s = value_text(0);
                if (s == null) result();
                else result(s.substring(0, Math.max(0, Math.min(value_int(1), s.length()))));
            }
        });
        Function.create(db, "right", new Function() {
            @Override
            protected void xFunc() throws SQLException {
                String s = value_text(0);
                if (s == null) result();
                else result(s.substring(s.length() - Math.max(0, Math.min(value_int(1), s.length()))));
            }
        });
        Function.create(db, "getdate", new Function() {
            @Override
            protected void xFunc() throws SQLException {
                result(LocalDateTime.now().format(DATE_TIME));
            }
        });
        Function.create(db, "dateadd", new Function() {
            @Override
            protected void xFunc() throws SQLException {
                String date = value_text(2);
                if (date == null) {
                    result();
                    return;
                }
                LocalDateTime t = LocalDateTime.parse(date.length() == 10 ? date + " 00:00:00" : date.substring(0, 19), DATE_TIME);
                int n = value_int(1);
                switch (value_text(0).toLowerCase()) {
                    case "year": case "yy": case "yyyy": t = t.plusYears(n); break;
                    case "month": case "mm": case "m": t = t.plusMonths(n); break;
                    case "day": case "dd": case "d": t = t.plusDays(n); break;
                    case "hour": case "hh": t = t.plusHours(n); break;
                    default: throw new SQLException("DATEADD: unknown date part " + value_text(0));
                }
                result(t.format(DATE_TIME));
            }
        });
    }
}
