create table t_hbss_userrole (fid bigint primary key, fuserrolepfid varchar(64), forgid bigint, fisincludesuborg char(1),
    fbucafuncid bigint, fuserrolerealtid bigint);
create table t_perm_userrole (fid varchar(64) primary key, fsource varchar(20));
create table t_hrcs_msgcenter (fid bigint primary key, fretrytimes int default 0, fcreatetime timestamp);
create table t_hrcs_msgcenterentry (fentryid bigint primary key, fid bigint, frecstatus varchar(1));
create table t_hbss_hrbucafunc (fid bigint primary key);
create table t_hbss_hrbuca (fid bigint primary key, fparentid bigint, fhrbucafuncid bigint, fstatus char(1), fenable char(1));
