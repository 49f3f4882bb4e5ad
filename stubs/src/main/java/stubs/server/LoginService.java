/*
 * Stand-in for the login services on portal.example (check_login, check_sim, get_near_town,
 * get_near_town_sim), answered from the stand-in server's account and near_town tables.
 */
package stubs.server;

import java.util.List;

class LoginService {
    private static final String BASE = "/rice4/modules/login/services.asmx/";
    private final StandInServer server;

    LoginService(StandInServer server) {
        this.server = server;
        server.register(BASE + "check_login", this::checkLogin);
        server.register(BASE + "check_sim", this::checkSim);
        server.register(BASE + "get_near_town", this::nearTown);
        server.register(BASE + "get_near_town_sim", this::nearTownSim);
    }

    private byte[] checkLogin(StandInServer.Request r) throws Exception {
        List<Object[]> rows = server.query("SELECT act_id, act_name, eid, city_code, createid FROM account WHERE act_id = ? AND password = ?",
                r.params.get("u"), r.params.get("p"));
        if (rows.isEmpty()) return StandInServer.xml("<account><message>帳號或密碼錯誤</message></account>");
        String[] tags = {"act_id", "act_name", "eid", "city_code", "createid"};
        StringBuilder sb = new StringBuilder("<account>");
        for (int i = 0; i < tags.length; i++) {
            if (rows.get(0)[i] != null) sb.append('<').append(tags[i]).append('>').append(rows.get(0)[i]).append("</").append(tags[i]).append('>');
        }
        return StandInServer.xml(sb.append("</account>").toString());
    }

    private byte[] checkSim(StandInServer.Request r) throws Exception {
        List<Object[]> rows = server.query("SELECT sim FROM account WHERE act_id = ?", r.params.get("act_id"));
        int sim = rows.isEmpty() ? 0 : ((Number) rows.get(0)[0]).intValue();
        return StandInServer.xml("<int xmlns=\"http://tempuri.org/\">" + sim + "</int>");
    }

    private byte[] nearTown(StandInServer.Request r) throws Exception {
        return towns("town", server.query("SELECT near FROM near_town WHERE eid = ?", r.params.get("eid")));
    }

    private byte[] nearTownSim(StandInServer.Request r) throws Exception {
        return towns("adjeid", server.query("SELECT near FROM near_town WHERE near <> eid AND eid = (SELECT substr(eid, 1, 3) FROM account WHERE act_id = ?)",
                r.params.get("act_id")));
    }

    private static byte[] towns(String tag, List<Object[]> rows) {
        StringBuilder sb = new StringBuilder("<towns>");
        for (Object[] row : rows) sb.append('<').append(tag).append('>').append(row[0]).append("</").append(tag).append('>');
        return StandInServer.xml(sb.append("</towns>").toString());
    }
}
