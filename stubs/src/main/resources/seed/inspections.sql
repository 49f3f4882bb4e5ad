-- Stand-in server seed: the tables the app's uploads write (its SQL builders' targets) with a few
-- records. declares_upload (inspections, 勘查; every column of the app's DeclareUpload, ids plain)
-- and decl_photo go out as DECLARES_UPLOAD.sqlite, gis_sim and gis_sim_photo (basic inspections,
-- 簡易勘查) as SIM.sqlite. Update times follow the clock (the download keeps the last months only).
CREATE TABLE declares_upload (SERIAL_NO INTEGER PRIMARY KEY, IS_IMPORT TEXT, SYY TEXT, SPP TEXT, PT_ID TEXT, EID TEXT,
    DCL_PSTID TEXT, DCL_OPID TEXT, DCL_LNDNO TEXT, DCL_LNDNO123 TEXT, DCL_LNDNO4 TEXT, DCL_LNDNO7 TEXT, DCL_TYPE TEXT,
    DCL_RCEARA TEXT, DCL_RCEARA2 TEXT, DCL_RCEARA3 TEXT, chgcd TEXT, DCL_CHGCD1 TEXT, DCL_CHGCD2 TEXT, DCL_CHGCD3 TEXT,
    DCL_CHGCD1_002 TEXT, DCL_LNDCHRA TEXT, DCL_LNDAREA TEXT, DCL_CHGA1 TEXT, DCL_CHGA2 TEXT, DCL_CHGA3 TEXT,
    DCL_CHGA1_002 TEXT, DCL_LNDCHRA_002 TEXT, DCL_LNDAREA_002 TEXT, dcl_chgcrf TEXT, dcl_chgcrf2 TEXT, dcl_chgcrf3 TEXT,
    dcl_chgcrfa TEXT, dcl_chgcrfa2 TEXT, dcl_chgcrfa3 TEXT, punish_area TEXT, crf_res TEXT, crf_res_dcp TEXT, RES TEXT,
    RES_DCP TEXT, RES_002 TEXT, RES_DCP_002 TEXT, r_reason TEXT, r_pass TEXT, res_rule TEXT, res_status TEXT, rpaya TEXT,
    RES_OTHER_002 TEXT, r_safety_check TEXT, r_dcl_chga TEXT, dcl_rpaya TEXT, dcl_crf TEXT, dcl_crfa TEXT, insertid TEXT,
    inserttime TEXT, UPDID TEXT, UPDTIME TEXT, CREATEID TEXT, CREATETIME TEXT, SAFETY_CHECK TEXT, disaster_area TEXT,
    is_punish TEXT, RICE_RES TEXT, RICE_RES_DCP TEXT, RICE_RES_OTHER TEXT, ORG1 TEXT, ORG2 TEXT, ORG3 TEXT);
-- rice inspection (DCL_TYPE 1, 合格) of 豐原段 1, period 1, three days ago (texts the form leaves empty are '', as it saves them)
INSERT INTO declares_upload (IS_IMPORT, SYY, SPP, PT_ID, EID, DCL_PSTID, DCL_OPID, DCL_LNDNO, DCL_LNDNO123, DCL_LNDNO4, DCL_LNDNO7,
    DCL_TYPE, DCL_RCEARA, DCL_RCEARA2, DCL_RCEARA3, rpaya, dcl_rpaya, RICE_RES, SAFETY_CHECK, is_punish, UPDID, UPDTIME, CREATEID, CREATETIME,
    RICE_RES_DCP, RICE_RES_OTHER, DCL_LNDCHRA, DCL_LNDAREA)
    SELECT 'N', strftime('%Y', 'now', 'localtime') - 1911, '1', '01', 'B0100', 'B120000001', 'B220000002', 'B01000100010000', 'B010001',
    '00010000', '0000001', '1', '0.15', '0', '0', '0', '0', '6', '1', 'N', 'T0100001', t, 'T0100001', t, '', '', '', ''
    FROM (SELECT datetime('now', 'localtime', '-3 days') AS t);
-- transfer-replant inspection (AH, DCL_TYPE 2, chgcd = CROP 102) of 翁社段 124, two days ago
INSERT INTO declares_upload (IS_IMPORT, SYY, SPP, PT_ID, EID, DCL_PSTID, DCL_OPID, DCL_LNDNO, DCL_LNDNO123, DCL_LNDNO4, DCL_LNDNO7,
    DCL_TYPE, chgcd, DCL_CHGA1, DCL_CHGA2, DCL_CHGA3, DCL_CHGCD1, DCL_CHGCD2, DCL_CHGCD3, ORG1, ORG2, ORG3, dcl_chgcrfa, dcl_chgcrfa2,
    dcl_chgcrfa3, punish_area, res_status, res_rule, RES, DCL_LNDCHRA, UPDID, UPDTIME, CREATEID, CREATETIME, RES_DCP,
    dcl_chgcrf, dcl_chgcrf2, dcl_chgcrf3)
    SELECT 'N', strftime('%Y', 'now', 'localtime') - 1911, '1', '01', 'B0100', 'B120000010', 'B120000010', 'B01000201240000', 'B010002',
    '01240000', '0000010', '2', '102', '0.2', '0', '0', '102', '', '', 'N', 'N', 'N', '0', '0', '0', '0', 'A', 'A', '1', '',
    'T0100001', t, 'T0100001', t, '', '', '', ''
    FROM (SELECT datetime('now', 'localtime', '-2 days') AS t);
-- replant inspection (DCL_TYPE 4, no chgcd, as the replant form saves it) of 豐原段 3, yesterday
INSERT INTO declares_upload (IS_IMPORT, SYY, SPP, PT_ID, EID, DCL_PSTID, DCL_OPID, DCL_LNDNO, DCL_LNDNO123, DCL_LNDNO4, DCL_LNDNO7,
    DCL_TYPE, dcl_crf, dcl_crfa, crf_res_dcp, DCL_LNDCHRA, res_status, res_rule, punish_area, crf_res, UPDID, UPDTIME, CREATEID, CREATETIME)
    SELECT 'N', strftime('%Y', 'now', 'localtime') - 1911, '1', '01', 'B0100', 'B120000004', 'B120000004', 'B01000100030000', 'B010001',
    '00030000', '0000004', '4', '301', '0.2', '', '', 'A', 'A', '0', '1', 'T0100001', t, 'T0100001', t
    FROM (SELECT datetime('now', 'localtime', '-1 days') AS t);
-- an old rice inspection of 潭子段 5 (eight months ago: left out of the download)
INSERT INTO declares_upload (IS_IMPORT, SYY, SPP, PT_ID, EID, DCL_PSTID, DCL_OPID, DCL_LNDNO, DCL_LNDNO123, DCL_LNDNO4, DCL_LNDNO7,
    DCL_TYPE, DCL_RCEARA, DCL_RCEARA2, DCL_RCEARA3, rpaya, dcl_rpaya, RICE_RES, SAFETY_CHECK, is_punish, UPDID, UPDTIME, CREATEID, CREATETIME)
    SELECT 'N', strftime('%Y', 'now', 'localtime') - 1911, '1', '01', 'B0200', 'B120000005', 'B120000005', 'B02000100050000', 'B020001',
    '00050000', '0000005', '1', '0.2', '0', '0', '0', '0', '6', '1', 'N', 'T0200001', t, 'T0200001', t
    FROM (SELECT datetime('now', 'localtime', '-8 months') AS t);

CREATE TABLE decl_photo (decl_photo_sn INTEGER PRIMARY KEY, city_id TEXT, town_id TEXT, new_section TEXT, landno8 TEXT,
    photo_x TEXT, photo_y TEXT, upddate TEXT, flnam TEXT, target_x TEXT, target_y TEXT, direction TEXT, mapno TEXT,
    syy TEXT, spp TEXT, photo_date TEXT);
-- the photo of the rice inspection, and one of the old inspection
INSERT INTO decl_photo (city_id, town_id, new_section, landno8, photo_x, photo_y, upddate, flnam, direction, syy, spp, photo_date)
    SELECT 'B', '01', 'B010001', '00010000', '120.719533', '24.24979', t, '20261209100000_B01_B010001_00010000.jpg', '90.0',
    strftime('%Y', 'now', 'localtime') - 1911, '1', t
    FROM (SELECT datetime('now', 'localtime', '-3 days') AS t);
INSERT INTO decl_photo (city_id, town_id, new_section, landno8, photo_x, photo_y, upddate, flnam, direction, syy, spp, photo_date)
    SELECT 'B', '02', 'B020001', '00050000', '120.704853', '24.210034', t, '20260412093000_B02_B020001_00050000.jpg', '180.0',
    strftime('%Y', 'now', 'localtime') - 1911, '1', t
    FROM (SELECT datetime('now', 'localtime', '-8 months') AS t);

CREATE TABLE gis_sim (sim_sn TEXT PRIMARY KEY, section TEXT, landno8 TEXT, note TEXT, createid TEXT, gategory TEXT,
    lon REAL, lat REAL, adate TEXT);
INSERT INTO gis_sim VALUES ('20261201100000_S0200001', 'B020001', '00070000', '現地休耕', 'S0200001', '休耕', 120.70564, 24.210035, '2026-12-01 10:00:00');
INSERT INTO gis_sim VALUES ('20261202140000_S0200001', 'B020002', '02010000', '堆置資材', 'S0200001', '違規使用', 120.704852, 24.210485, '2026-12-02 14:00:00');
INSERT INTO gis_sim VALUES ('20261203090000_S0100009', 'B010001', '00020000', '雜草叢生', 'S0100009', '荒廢', 120.719927, 24.249791, '2026-12-03 09:00:00');

CREATE TABLE gis_sim_photo (sim_sn TEXT, picpath TEXT, note TEXT, lon REAL, lat REAL, photo_date TEXT);
INSERT INTO gis_sim_photo VALUES ('20261201100000_S0200001', '20261201100000_B020001_00070000.jpg', '', 120.70564, 24.210035, '2026-12-01 10:00:00');
