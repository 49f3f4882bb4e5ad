-- Main.sqlite, the code tables the app ships (stand-in data for the stand-in server's towns):
-- CODES rows by cdtyp: 01 cities, 02 towns, 05 sections, 08 crops (cdexp2 = crop group,
-- X = replant group; crf = a crop's replant group), 35 site statuses and 36 result rules
-- (each letter of cdexp2 a category). The app executes this file statement by statement.
CREATE TABLE CODES (cdtyp TEXT, cdno TEXT, cdexp TEXT, cdexp2 TEXT, crf TEXT);
CREATE TABLE initial_crop_setting (ini_year TEXT, ini_city TEXT, ini_crop TEXT, ini_crop_type TEXT);
INSERT INTO CODES VALUES ('01', 'B', '臺中市', '', '');
INSERT INTO CODES VALUES ('02', 'B01', '豐原區', '', '');
INSERT INTO CODES VALUES ('02', 'B02', '潭子區', '', '');
INSERT INTO CODES VALUES ('01', 'L', '臺中縣', '', '');
INSERT INTO CODES VALUES ('02', 'L01', '大甲鎮', '', '');
INSERT INTO CODES VALUES ('05', 'B010001', '豐原段', '', '');
INSERT INTO CODES VALUES ('05', 'B010002', '翁社段', '', '');
INSERT INTO CODES VALUES ('05', 'B020001', '潭子段', '', '');
INSERT INTO CODES VALUES ('05', 'B020002', '頭家厝段', '', '');
INSERT INTO CODES VALUES ('05', 'L010001', '大甲段', '', '');
INSERT INTO CODES VALUES ('08', '101', '硬質玉米', 'C', '');
INSERT INTO CODES VALUES ('08', '102', '大豆', 'C', 'X1');
INSERT INTO CODES VALUES ('08', '201', '田菁', 'H', '');
INSERT INTO CODES VALUES ('08', '202', '油菜', 'K', '');
INSERT INTO CODES VALUES ('08', '301', '甘藷', 'I', 'X1');
INSERT INTO CODES VALUES ('08', '302', '落花生', 'J', 'X1');
INSERT INTO CODES VALUES ('08', '401', '高粱', 'L', '');
INSERT INTO CODES VALUES ('08', '402', '小麥', 'P', '');
INSERT INTO CODES VALUES ('08', '501', '甘藍', 'N', 'X2');
INSERT INTO CODES VALUES ('08', '601', '胡麻', 'O', '');
INSERT INTO CODES VALUES ('08', '701', '盤固草', 'S', '');
INSERT INTO CODES VALUES ('08', '702', '青割玉米', 'T', '');
INSERT INTO CODES VALUES ('08', 'X1', '雜糧類', 'X', '');
INSERT INTO CODES VALUES ('08', 'X2', '蔬菜類', 'X', '');
INSERT INTO CODES VALUES ('35', 'A', '依申報作物種植', 'G', '');
INSERT INTO CODES VALUES ('35', 'B', '初勘未種植', 'G', '');
INSERT INTO CODES VALUES ('35', 'C', '種植非獎勵作物', 'C', '');
INSERT INTO CODES VALUES ('35', 'D', '種植面積不符', 'C', '');
INSERT INTO CODES VALUES ('35', 'E', '部分種植', 'C', '');
INSERT INTO CODES VALUES ('35', 'F', '部分復耕', 'X', '');
INSERT INTO CODES VALUES ('35', 'G', '復耕面積不足', 'X', '');
INSERT INTO CODES VALUES ('35', 'H', '維持休耕', 'R', '');
INSERT INTO CODES VALUES ('35', 'I', '變更為建物', 'G', '');
INSERT INTO CODES VALUES ('35', 'J', '變更為道路', 'G', '');
INSERT INTO CODES VALUES ('35', 'K', '變更為森林竹林', 'G', '');
INSERT INTO CODES VALUES ('35', 'L', '變更為其他設施', 'G', '');
INSERT INTO CODES VALUES ('35', 'M', '未復耕', 'X', '');
INSERT INTO CODES VALUES ('35', 'N', '種植非復耕作物', 'X', '');
INSERT INTO CODES VALUES ('35', 'O', '雜草荒地', 'X', '');
INSERT INTO CODES VALUES ('35', 'P', '翻耕未種植', 'X', '');
INSERT INTO CODES VALUES ('35', 'Q', '復耕不足應懲處', 'X', '');
INSERT INTO CODES VALUES ('35', 'R', '復耕作物未存活', 'X', '');
INSERT INTO CODES VALUES ('35', 'S', '種植其他作物', 'R', '');
INSERT INTO CODES VALUES ('35', 'T', '翻耕休耕', 'R', '');
INSERT INTO CODES VALUES ('35', 'U', '其他', 'G', '');
INSERT INTO CODES VALUES ('35', 'X', '自行復耕', 'X', '');
INSERT INTO CODES VALUES ('36', 'A', '全部合格', 'GT', '');
INSERT INTO CODES VALUES ('36', 'B', '作物變更合格', 'GT', '');
INSERT INTO CODES VALUES ('36', 'C', '部分合格並懲處', 'GT', '');
INSERT INTO CODES VALUES ('36', 'D', '不合格並懲處', 'GT', '');
INSERT INTO CODES VALUES ('36', 'E', '變更使用部分合格', 'GT', '');
INSERT INTO CODES VALUES ('36', 'F', '變更使用不合格', 'GT', '');
INSERT INTO CODES VALUES ('36', 'G', '未依規定種植不予補助', 'GT', '');
INSERT INTO CODES VALUES ('36', 'H', '未依規定種植並懲處', 'GT', '');
-- The crop settings follow the clock: the current ROC year (ini_year), then the same for the year before.
INSERT INTO initial_crop_setting SELECT strftime('%Y', 'now', 'localtime') - 1911, c.ini_city, c.ini_crop, c.ini_crop_type FROM (
    SELECT '99' AS ini_city, cdno AS ini_crop, cdexp2 AS ini_crop_type FROM CODES WHERE cdtyp = '08' AND cdexp2 NOT IN ('X', 'O')
    UNION ALL SELECT 'B', cdno, cdexp2 FROM CODES WHERE cdtyp = '08' AND cdexp2 = 'O'
    UNION ALL SELECT '99', cdno, 'X' FROM CODES WHERE cdtyp = '08' AND crf <> '') c;
INSERT INTO initial_crop_setting SELECT ini_year - 1, ini_city, ini_crop, ini_crop_type FROM initial_crop_setting;
