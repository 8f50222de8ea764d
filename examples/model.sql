-- Example records: one model with its Entity, Currency, Account and Process dimensions and members.
DELETE FROM t_bcm_model;
DELETE FROM t_bcm_dimension;
DELETE FROM t_bcm_cslscheme;
DELETE FROM t_bcm_entitymembertree;
DELETE FROM t_bcm_currencymembertree;
DELETE FROM t_bcm_accountmembertree;
DELETE FROM t_bcm_processmembertree;
INSERT INTO t_bcm_model (fid, fnumber, fname, fshownumber) VALUES (1, 'M1', '{"zh_CN":"合并模型"}', 'M1');
INSERT INTO t_bcm_dimension (fid, fnumber, fname, fmodelid, fmembermodel, fmembertable) VALUES
 (10, 'Entity', '{"zh_CN":"组织"}', 1, 'bcm_entitymembertree', 't_bcm_entitymembertree'),
 (11, 'Currency', '{"zh_CN":"币种"}', 1, 'bcm_currencymembertree', 't_bcm_currencymembertree'),
 (12, 'Account', '{"zh_CN":"科目"}', 1, 'bcm_accountmembertree', 't_bcm_accountmembertree'),
 (13, 'Process', '{"zh_CN":"过程"}', 1, 'bcm_processmembertree', 't_bcm_processmembertree');
INSERT INTO t_bcm_cslscheme (fid, fnumber, fname, fmodelid, fdimensionid) VALUES (500, 'S1', '{"zh_CN":"方案一"}', 1, 10);
INSERT INTO t_bcm_entitymembertree (fid, fnumber, fname, fmodelid, fdimensionid, fparentid, flevel, flongnumber, fstoragetype, fisleaf, fcopyfrom, fcslscheme) VALUES
 (100, 'Entity', '{"zh_CN":"组织"}', 1, 10, 0, 1, 'Entity', 2, FALSE, 0, 500),
 (101, 'E01', '{"zh_CN":"总部"}', 1, 10, 100, 2, 'Entity!E01', 2, FALSE, 0, 500),
 (102, 'E02', '{"zh_CN":"分部"}', 1, 10, 100, 2, 'Entity!E02', 2, TRUE, 0, 500),
 (103, 'E0101', '{"zh_CN":"子公司"}', 1, 10, 101, 3, 'Entity!E01!E0101', 2, TRUE, 0, 500),
 (104, 'E02', '{"zh_CN":"分部"}', 1, 10, 101, 3, 'Entity!E01!E02', 3, TRUE, 102, 500);
INSERT INTO t_bcm_processmembertree (fid, fnumber, fname, fmodelid, fdimensionid, fparentid, flevel, flongnumber) VALUES
 (400, 'Process', '{"zh_CN":"过程"}', 1, 13, 0, 1, 'Process'),
 (401, 'TCF', '{"zh_CN":"折算"}', 1, 13, 400, 2, 'Process!TCF'),
 (402, 'CNY', '{"zh_CN":"人民币"}', 1, 13, 400, 2, 'Process!CNY'),
 (403, 'USD', '{"zh_CN":"美元"}', 1, 13, 401, 3, 'Process!TCF!USD');
INSERT INTO t_bcm_currencymembertree (fid, fnumber, fname, fmodelid, fdimensionid, fparentid, flevel, flongnumber, fissysmember) VALUES
 (200, 'Currency', '{"zh_CN":"币种"}', 1, 11, 0, 1, 'Currency', 1),
 (201, 'DC', '{"zh_CN":"默认币"}', 1, 11, 200, 2, 'Currency!DC', 2),
 (202, 'CNY', '{"zh_CN":"人民币"}', 1, 11, 200, 2, 'Currency!CNY', 0),
 (203, 'USD', '{"zh_CN":"美元"}', 1, 11, 200, 2, 'Currency!USD', 0),
 (204, 'EUR', '{"zh_CN":"欧元"}', 1, 11, 200, 2, 'Currency!EUR', 9);
INSERT INTO t_bcm_accountmembertree (fid, fnumber, fname, fmodelid, fdimensionid, fparentid, flevel, flongnumber) VALUES
 (300, 'Account', '{"zh_CN":"科目"}', 1, 12, 0, 1, 'Account'),
 (301, '1001', '{"zh_CN":"现金"}', 1, 12, 300, 2, 'Account!1001'),
 (302, '1002', '{"zh_CN":"银行存款"}', 1, 12, 300, 2, 'Account!1002');
