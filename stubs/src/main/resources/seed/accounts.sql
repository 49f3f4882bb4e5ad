-- Stand-in server seed: accounts and the towns next to each town (a town is in its own list).
CREATE TABLE account (act_id TEXT PRIMARY KEY, password TEXT, act_name TEXT, eid TEXT, city_code TEXT, createid TEXT, sim INTEGER);
INSERT INTO account VALUES ('town01', 'town01pw', '豐原區公所', 'B0100', 'B', 'T0100001', 0);
INSERT INTO account VALUES ('city01', 'city01pw', '臺中市政府', NULL, 'B', 'C0000001', 0);
INSERT INTO account VALUES ('sim01', 'sim01pw', '簡易勘查員', 'B0200', 'B', 'S0200001', 1);

CREATE TABLE near_town (eid TEXT, near TEXT);
INSERT INTO near_town VALUES ('B01', 'B01');
INSERT INTO near_town VALUES ('B01', 'B02');
INSERT INTO near_town VALUES ('B02', 'B02');
INSERT INTO near_town VALUES ('B02', 'B01');
