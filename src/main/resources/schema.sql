-- Tables of the entities that the dimension-member tools read and write. Entity X is table t_X;
-- field f is column f<f>, a reference field f is column f<f>id. Multilingual fields hold JSON text.
CREATE SEQUENCE IF NOT EXISTS seq_id START WITH 1000000;
CREATE TABLE t_bcm_model (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(2000), fshownumber VARCHAR(100));
CREATE TABLE t_bcm_dimension (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(2000), fmodelid BIGINT,
  fmembermodel VARCHAR(100), fmembertable VARCHAR(100), fopendimview BOOLEAN DEFAULT FALSE, fdseq INT DEFAULT 0);
CREATE TABLE t_bcm_cslscheme (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(2000), fmodelid BIGINT, fdimensionid BIGINT);
CREATE TABLE t_bcm_entitymembertree (
  fid BIGINT PRIMARY KEY, fnumber VARCHAR(100) DEFAULT '', fname VARCHAR(2000), fsimplename VARCHAR(1000),
  fdescription VARCHAR(2000), fmodelid BIGINT DEFAULT 0, fdimensionid BIGINT DEFAULT 0, fparentid BIGINT DEFAULT 0,
  flevel INT DEFAULT 1, flongnumber VARCHAR(1000) DEFAULT '', fstoragetype INT DEFAULT 2, fissysmember INT DEFAULT 0,
  fisleaf BOOLEAN DEFAULT TRUE, fdseq INT DEFAULT 0, faggoprt INT DEFAULT 1, fmodifier BIGINT DEFAULT 0,
  fmodifytime TIMESTAMP, fcopyfrom BIGINT DEFAULT 0, fshielddim VARCHAR(1000) DEFAULT '',
  fcslscheme BIGINT DEFAULT 0, fbelongschemeid BIGINT DEFAULT 0, fisindependentorg VARCHAR(10) DEFAULT '0', fentitypart BIGINT DEFAULT 0);
CREATE TABLE t_bcm_currencymembertree (
  fid BIGINT PRIMARY KEY, fnumber VARCHAR(100) DEFAULT '', fname VARCHAR(2000), fsimplename VARCHAR(1000),
  fdescription VARCHAR(2000), fmodelid BIGINT DEFAULT 0, fdimensionid BIGINT DEFAULT 0, fparentid BIGINT DEFAULT 0,
  flevel INT DEFAULT 1, flongnumber VARCHAR(1000) DEFAULT '', fstoragetype INT DEFAULT 2, fissysmember INT DEFAULT 0,
  fisleaf BOOLEAN DEFAULT TRUE, fdseq INT DEFAULT 0, faggoprt INT DEFAULT 1, fmodifier BIGINT DEFAULT 0,
  fmodifytime TIMESTAMP, fcopyfrom BIGINT DEFAULT 0, fshielddim VARCHAR(1000) DEFAULT '');
CREATE TABLE t_bcm_accountmembertree (
  fid BIGINT PRIMARY KEY, fnumber VARCHAR(100) DEFAULT '', fname VARCHAR(2000), fsimplename VARCHAR(1000),
  fdescription VARCHAR(2000), fmodelid BIGINT DEFAULT 0, fdimensionid BIGINT DEFAULT 0, fparentid BIGINT DEFAULT 0,
  flevel INT DEFAULT 1, flongnumber VARCHAR(1000) DEFAULT '', fstoragetype INT DEFAULT 2, fissysmember INT DEFAULT 0,
  fisleaf BOOLEAN DEFAULT TRUE, fdseq INT DEFAULT 0, faggoprt INT DEFAULT 1, fmodifier BIGINT DEFAULT 0,
  fmodifytime TIMESTAMP, fcopyfrom BIGINT DEFAULT 0, fshielddim VARCHAR(1000) DEFAULT '');
CREATE TABLE t_bcm_processmembertree (
  fid BIGINT PRIMARY KEY, fnumber VARCHAR(100) DEFAULT '', fname VARCHAR(2000), fsimplename VARCHAR(1000),
  fdescription VARCHAR(2000), fmodelid BIGINT DEFAULT 0, fdimensionid BIGINT DEFAULT 0, fparentid BIGINT DEFAULT 0,
  flevel INT DEFAULT 1, flongnumber VARCHAR(1000) DEFAULT '', fstoragetype INT DEFAULT 2, fissysmember INT DEFAULT 0,
  fisleaf BOOLEAN DEFAULT TRUE, fdseq INT DEFAULT 0, faggoprt INT DEFAULT 1, fmodifier BIGINT DEFAULT 0,
  fmodifytime TIMESTAMP, fcopyfrom BIGINT DEFAULT 0, fshielddim VARCHAR(1000) DEFAULT '');
CREATE TABLE t_bcm_accountscale (fid BIGINT PRIMARY KEY, fmodelid BIGINT, faccountnumber VARCHAR(100), fscale INT);
CREATE TABLE t_bcm_dimchangetime (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fcslscheme BIGINT, fdimensionid BIGINT, fchangetime TIMESTAMP);
CREATE TABLE t_bcm_configsetting (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fnumber VARCHAR(100), fvalue VARCHAR(200));
CREATE TABLE t_bcm_lockscope (fid BIGINT PRIMARY KEY, fmodelid BIGINT, forg VARCHAR(100), fparentorg VARCHAR(100));
CREATE TABLE t_bcm_shieldrule (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimensionid BIGINT, fshields VARCHAR(2000));
CREATE TABLE t_bcm_shieldrulemember (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimensionid BIGINT, fmember BIGINT, fshieldrule BIGINT);
