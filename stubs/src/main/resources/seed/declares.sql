-- Stand-in server seed: declarations (申報) on the seeded parcels, one table per view the app reads
-- from a town's <TOWN>_DECLARES.sqlite, with exactly that view's columns: declare1 (crop, transfer
-- and replant: V_declares_upload1), declare2 (corn: v_declares_upload2), declare3 (rent:
-- V_declares_upload3), declare4 (transfer-replant AH/AX: V_declares_upload4). Ids and names are
-- plain here; the declare zip encrypts them. The declarations follow the clock: the current ROC
-- year (SYY) and growth periods (cgp1..cgp2) around today. DCL_LNDNO = DCL_LNDNO123 || DCL_LNDNO4.
CREATE TABLE declare1 (SYY TEXT DEFAULT (strftime('%Y', 'now', 'localtime') - 1911), SPP TEXT DEFAULT '1', PT_ID TEXT DEFAULT '01',
    EID TEXT, DCL_PSTID TEXT, DCL_DCLNAM TEXT, DCL_DCLDTA TEXT DEFAULT (date('now', 'localtime', '-60 days')),
    DCL_LNDNO TEXT, DCL_LNDNO123 TEXT, DCL_LNDNO4 TEXT, DCL_LNDNO7 TEXT, SECTIONNAME TEXT,
    RCEARA TEXT DEFAULT '0', DCL_RCEARA TEXT DEFAULT '0', RCEARA2 TEXT DEFAULT '0', DCL_RCEARA2 TEXT DEFAULT '0',
    RCEARA3 TEXT DEFAULT '0', DCL_RCEARA3 TEXT DEFAULT '0', DCL_LNDCHRA TEXT DEFAULT '', DCL_LNDAREA TEXT DEFAULT '',
    CHGA1 TEXT DEFAULT '0', DCL_CHGA1 TEXT DEFAULT '0', CHGA2 TEXT DEFAULT '0', DCL_CHGA2 TEXT DEFAULT '0',
    CHGA3 TEXT DEFAULT '0', DCL_CHGA3 TEXT DEFAULT '0', DCL_OPID TEXT, rpaya TEXT DEFAULT '0', dcl_rpaya TEXT DEFAULT '0',
    DD TEXT DEFAULT (date('now', 'localtime', '+30 days')), GDD TEXT DEFAULT '', GDD2 TEXT DEFAULT '', RES TEXT DEFAULT '',
    RES_DCP TEXT DEFAULT '', RITNAM TEXT, CHGCD1 TEXT DEFAULT '', CROPNAME1 TEXT DEFAULT '', ORG1 TEXT DEFAULT '',
    Type2 TEXT DEFAULT '', Type3 TEXT DEFAULT '', Area2 TEXT DEFAULT '0', Area3 TEXT DEFAULT '0',
    ORG1_O TEXT DEFAULT '', ORG2_O TEXT DEFAULT '', ORG3_O TEXT DEFAULT '', CHGCD2 TEXT DEFAULT '', CROPNAME2 TEXT DEFAULT '',
    ORG2 TEXT DEFAULT '', CHGCD3 TEXT DEFAULT '', CROPNAME3 TEXT DEFAULT '', ORG3 TEXT DEFAULT '', area TEXT DEFAULT '0',
    DCL_CHGCD1 TEXT DEFAULT '', CROPNAME11 TEXT DEFAULT '', DCL_CHGCD2 TEXT DEFAULT '', CROPNAME22 TEXT DEFAULT '',
    DCL_CHGCD3 TEXT DEFAULT '', CROPNAME33 TEXT DEFAULT '', crf TEXT DEFAULT '', crfa TEXT DEFAULT '0',
    SAFETY_CHECK TEXT DEFAULT '', RICE_RES TEXT DEFAULT '', RICE_RES_DCP TEXT DEFAULT '', RICE_RES_OTHER TEXT DEFAULT '',
    gis_effect TEXT DEFAULT '', LND72 TEXT DEFAULT '田', chgcd1_type TEXT DEFAULT '', lndusea TEXT DEFAULT '0.2',
    type1 TEXT DEFAULT '', type1_name TEXT DEFAULT '', Type2_name TEXT DEFAULT '', Type3_name TEXT DEFAULT '', Area4 TEXT DEFAULT '0');
-- rice (稻作), period 1 and 2 on 豐原段 1 (period 2 with an rpaya area of 0.02 too)
INSERT INTO declare1 (EID, DCL_PSTID, DCL_DCLNAM, DCL_OPID, RITNAM, DCL_LNDNO, DCL_LNDNO123, DCL_LNDNO4, DCL_LNDNO7, SECTIONNAME,
    RCEARA, DCL_RCEARA, area, gis_effect, type1_name)
    VALUES ('B0100', 'B120000001', '王小明', 'B220000002', '陳大華', 'B01000100010000', 'B010001', '00010000', '0000001', '豐原段',
    '0.15', '0.15', '0.15', '1', '稉稻');
INSERT INTO declare1 (SPP, EID, DCL_PSTID, DCL_DCLNAM, DCL_OPID, RITNAM, DCL_LNDNO, DCL_LNDNO123, DCL_LNDNO4, DCL_LNDNO7, SECTIONNAME,
    RCEARA, DCL_RCEARA, rpaya, dcl_rpaya)
    VALUES ('2', 'B0100', 'B120000001', '王小明', 'B220000002', '陳大華', 'B01000100010000', 'B010001', '00010000', '0000002', '豐原段',
    '0.18', '0.18', '0.02', '0.02');
-- transfer (轉契作) to soybean, kind 01, on 豐原段 2
INSERT INTO declare1 (EID, DCL_PSTID, DCL_DCLNAM, DCL_OPID, RITNAM, DCL_LNDNO, DCL_LNDNO123, DCL_LNDNO4, DCL_LNDNO7, SECTIONNAME,
    CHGA1, DCL_CHGA1, CHGCD1, CROPNAME1, ORG1, ORG1_O, DCL_CHGCD1, CROPNAME11, chgcd1_type)
    VALUES ('B0100', 'B220000003', '林美玲', 'B220000003', '林美玲', 'B01000100020000', 'B010001', '00020000', '0000003', '豐原段',
    '0.18', '0.18', '102', '大豆', 'N', '否', '102', '大豆', '01');
-- replant (自行復耕) to sweet potato on 豐原段 3
INSERT INTO declare1 (EID, DCL_PSTID, DCL_DCLNAM, DCL_OPID, RITNAM, DCL_LNDNO, DCL_LNDNO123, DCL_LNDNO4, DCL_LNDNO7, SECTIONNAME,
    crf, crfa)
    VALUES ('B0100', 'B120000004', '張志強', 'B120000004', '張志強', 'B01000100030000', 'B010001', '00030000', '0000004', '豐原段',
    '301', '0.2');
-- rice on 潭子段 5
INSERT INTO declare1 (EID, DCL_PSTID, DCL_DCLNAM, DCL_OPID, RITNAM, DCL_LNDNO, DCL_LNDNO123, DCL_LNDNO4, DCL_LNDNO7, SECTIONNAME,
    RCEARA, DCL_RCEARA)
    VALUES ('B0200', 'B120000005', '李國華', 'B120000005', '李國華', 'B02000100050000', 'B020001', '00050000', '0000005', '潭子段',
    '0.2', '0.2');
-- rice on 大甲段 8, a parcel of another county (L), declared at 豐原區's office
INSERT INTO declare1 (EID, DCL_PSTID, DCL_DCLNAM, DCL_OPID, RITNAM, DCL_LNDNO, DCL_LNDNO123, DCL_LNDNO4, DCL_LNDNO7, SECTIONNAME,
    RCEARA, DCL_RCEARA)
    VALUES ('B0100', 'B120000014', '楊佩君', 'B120000014', '楊佩君', 'L01000100080000', 'L010001', '00080000', '0000014', '大甲段',
    '0.1', '0.1');

CREATE TABLE declare2 (PT_ID TEXT DEFAULT '01', Area2 TEXT DEFAULT '0', Area3 TEXT DEFAULT '0', lndusea TEXT DEFAULT '0.2',
    area TEXT DEFAULT '0', Type2_name TEXT DEFAULT '', Type3_name TEXT DEFAULT '', type1_name TEXT DEFAULT '',
    Type2 TEXT DEFAULT '', Type3 TEXT DEFAULT '', type1 TEXT DEFAULT '', EID TEXT, DCL_LNDNO123 TEXT, SECTIONNAME TEXT,
    DCL_PSTID TEXT, DCL_DCLNAM TEXT, RITNAM TEXT, DCL_LNDNO TEXT, DCL_LNDNO4 TEXT, DCL_LNDNO7 TEXT,
    DD TEXT DEFAULT (date('now', 'localtime', '+30 days')), GDD TEXT DEFAULT '', GDD2 TEXT DEFAULT '', CHGA1 TEXT DEFAULT '0',
    DCL_CHGCD1 TEXT DEFAULT '101', DCL_CHGA1 TEXT DEFAULT '0', DCL_OPID TEXT, RES TEXT DEFAULT '', RES_DCP TEXT DEFAULT '',
    RES_OTHER TEXT DEFAULT '', DCL_DCLDTA TEXT DEFAULT (date('now', 'localtime', '-60 days')), gis_effect TEXT DEFAULT '',
    SYY TEXT DEFAULT (strftime('%Y', 'now', 'localtime') - 1911), SPP TEXT DEFAULT '1',
    rndchk_syy TEXT DEFAULT (strftime('%Y', 'now', 'localtime') - 1911), rndchk_spp TEXT DEFAULT '1',
    cgp1 TEXT DEFAULT (date('now', 'localtime', '-30 days')), cgp2 TEXT DEFAULT (date('now', 'localtime', '+60 days')),
    is_rndchk TEXT DEFAULT 'N', DCL_LNDCHRA TEXT DEFAULT '', DCL_LNDAREA TEXT DEFAULT '');
-- corn (玉米): on 豐原段 3-1 (round check), on 頭家厝段 201
INSERT INTO declare2 (EID, DCL_PSTID, DCL_DCLNAM, DCL_OPID, RITNAM, DCL_LNDNO, DCL_LNDNO123, DCL_LNDNO4, DCL_LNDNO7, SECTIONNAME,
    CHGA1, DCL_CHGA1, is_rndchk)
    VALUES ('B0100', 'B120000006', '黃俊傑', 'B120000006', '黃俊傑', 'B01000100030001', 'B010001', '00030001', '0000006', '豐原段',
    '0.2', '0.2', 'Y');
INSERT INTO declare2 (EID, DCL_PSTID, DCL_DCLNAM, DCL_OPID, RITNAM, DCL_LNDNO, DCL_LNDNO123, DCL_LNDNO4, DCL_LNDNO7, SECTIONNAME,
    CHGA1, DCL_CHGA1)
    VALUES ('B0200', 'B220000007', '吳淑芬', 'B220000007', '吳淑芬', 'B02000202010000', 'B020002', '02010000', '0000007', '頭家厝段',
    '0.15', '0.15');

CREATE TABLE declare3 (EID TEXT, DCL_PSTID TEXT, DCL_LNDNO4 TEXT, DCL_LNDNO123 TEXT,
    SYY TEXT DEFAULT (strftime('%Y', 'now', 'localtime') - 1911), SPP TEXT DEFAULT '1',
    cgp1 TEXT DEFAULT (date('now', 'localtime', '-30 days')), cgp2 TEXT DEFAULT (date('now', 'localtime', '+60 days')),
    PT_ID TEXT DEFAULT '05', choice_n TEXT DEFAULT '出租', choice TEXT DEFAULT '1', rest_n TEXT DEFAULT '', rest TEXT DEFAULT '',
    reason TEXT DEFAULT '', rmk TEXT DEFAULT '', lndusea TEXT DEFAULT '0.2', lndara TEXT DEFAULT '0.2', lndarea TEXT DEFAULT '0.2',
    lnd72 TEXT DEFAULT '田', lnd72_n TEXT DEFAULT '田', chgcd TEXT DEFAULT '001', chgcd_n TEXT DEFAULT '水稻', chga TEXT DEFAULT '0.2',
    dcl_chgcd TEXT DEFAULT '001', dcl_chgcd_n TEXT DEFAULT '水稻', dcl_chga TEXT DEFAULT '0.2', dcl_opnam TEXT, dcl_opid TEXT,
    dcl_pstnam TEXT, ryear TEXT DEFAULT '3', rsyypp TEXT DEFAULT ((strftime('%Y', 'now', 'localtime') - 1911) || '01'),
    reyypp TEXT DEFAULT ((strftime('%Y', 'now', 'localtime') - 1909) || '12'), safety_check TEXT DEFAULT '1',
    dcl_lndno123_n TEXT, pass TEXT DEFAULT '');
-- rent (租賃) of 翁社段 123: lessor 周文雄 (DCL_PSTID, dcl_pstnam), tenant 許志明 (dcl_opid, dcl_opnam)
INSERT INTO declare3 (EID, DCL_PSTID, dcl_pstnam, dcl_opid, dcl_opnam, DCL_LNDNO123, DCL_LNDNO4, dcl_lndno123_n)
    VALUES ('B0100', 'B120000008', '周文雄', 'B120000009', '許志明', 'B010002', '01230000', '翁社段');

CREATE TABLE declare4 (EID TEXT, DCL_PSTID TEXT, DCL_DCLNAM TEXT, DCL_DCLDTA TEXT DEFAULT (date('now', 'localtime', '-60 days')),
    DCL_LNDNO123 TEXT, SECTIONNAME TEXT, DCL_LNDNO4 TEXT, DCL_LNDNO7 TEXT, DCL_OPID TEXT, DCL_KIND TEXT DEFAULT '01',
    SYY TEXT DEFAULT (strftime('%Y', 'now', 'localtime') - 1911), SPP TEXT DEFAULT '1',
    RNDCHK_SYY TEXT DEFAULT (strftime('%Y', 'now', 'localtime') - 1911), RNDCHK_SPP TEXT DEFAULT '1',
    cgp1 TEXT DEFAULT (date('now', 'localtime', '-30 days')), cgp2 TEXT DEFAULT (date('now', 'localtime', '+60 days')),
    IS_RNDCHK TEXT DEFAULT 'N', PT_ID TEXT DEFAULT '01', MEASURES TEXT, AREA TEXT DEFAULT '0.2', RES_STATUS TEXT DEFAULT '',
    RITNAM TEXT, DD TEXT DEFAULT (date('now', 'localtime', '+30 days')), GDD TEXT DEFAULT '', GDD2 TEXT DEFAULT '',
    CROP TEXT, CROP_N TEXT, MEASURES_N TEXT, LNDUSEA TEXT DEFAULT '0.2', DCL_LNDNO TEXT, LND72 TEXT DEFAULT '田');
-- transfer-replant: AH (移轉) kind 01 soybean on 翁社段 124 (round check), AX (自行復耕) sweet potato
-- on 豐原段 3, AH kind 03 (休耕) on 潭子段 6, AH kind 02 with RES_STATUS B (AH2) on 潭子段 7
INSERT INTO declare4 (EID, DCL_PSTID, DCL_DCLNAM, DCL_OPID, RITNAM, DCL_LNDNO, DCL_LNDNO123, DCL_LNDNO4, DCL_LNDNO7, SECTIONNAME,
    DCL_KIND, MEASURES, MEASURES_N, CROP, CROP_N, IS_RNDCHK)
    VALUES ('B0100', 'B120000010', '蔡明德', 'B120000010', '蔡明德', 'B01000201240000', 'B010002', '01240000', '0000010', '翁社段',
    '01', 'AH', '移轉轉作', '102', '大豆', 'Y');
INSERT INTO declare4 (EID, DCL_PSTID, DCL_DCLNAM, DCL_OPID, RITNAM, DCL_LNDNO, DCL_LNDNO123, DCL_LNDNO4, DCL_LNDNO7, SECTIONNAME,
    DCL_KIND, MEASURES, MEASURES_N, CROP, CROP_N)
    VALUES ('B0100', 'B120000004', '張志強', 'B120000004', '張志強', 'B01000100030000', 'B010001', '00030000', '0000011', '豐原段',
    '01', 'AX', '自行復耕', '301', '甘藷');
INSERT INTO declare4 (EID, DCL_PSTID, DCL_DCLNAM, DCL_OPID, RITNAM, DCL_LNDNO, DCL_LNDNO123, DCL_LNDNO4, DCL_LNDNO7, SECTIONNAME,
    DCL_KIND, MEASURES, MEASURES_N, CROP, CROP_N)
    VALUES ('B0200', 'B220000012', '鄭雅婷', 'B220000012', '鄭雅婷', 'B02000100060000', 'B020001', '00060000', '0000012', '潭子段',
    '03', 'AH', '移轉休耕', '201', '田菁');
INSERT INTO declare4 (EID, DCL_PSTID, DCL_DCLNAM, DCL_OPID, RITNAM, DCL_LNDNO, DCL_LNDNO123, DCL_LNDNO4, DCL_LNDNO7, SECTIONNAME,
    DCL_KIND, MEASURES, MEASURES_N, CROP, CROP_N, RES_STATUS)
    VALUES ('B0200', 'B120000013', '謝宗翰', 'B120000013', '謝宗翰', 'B02000100070000', 'B020001', '00070000', '0000013', '潭子段',
    '02', 'AH', '移轉契作', '401', '高粱', 'B');
-- AX (自行復耕, no transfer kind) peanut on 翁社段 125
INSERT INTO declare4 (EID, DCL_PSTID, DCL_DCLNAM, DCL_OPID, RITNAM, DCL_LNDNO, DCL_LNDNO123, DCL_LNDNO4, DCL_LNDNO7, SECTIONNAME,
    DCL_KIND, MEASURES, MEASURES_N, CROP, CROP_N)
    VALUES ('B0100', 'B120000014', '陳建宏', 'B120000014', '陳建宏', 'B01000201250000', 'B010002', '01250000', '0000014', '翁社段',
    '', 'AX', '自行復耕', '302', '落花生');
