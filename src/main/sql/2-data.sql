-- Sample rows the jobs need.

insert into sys_person(personid, personname, opcode, deptid, deptname, entryid, posid, posname, personstatus, mobile, email1)
	values (1, '系统管理员', 'supervisor', 1, '信息部', 1, 1, '管理员', 1, '13800000001', 'supervisor@localhost'),
	(2, '张三', 'zhangsan', 2, '销售部', 1, 2, '业务员', 1, '13800000002', 'zhangsan@localhost'),
	(3, '李四', 'lisi', 2, '销售部', 1, 2, '业务员', 2, '13800000003', 'lisi@localhost');

-- valid_date 为空表示长期有效
insert into sys_account(account_id, account_name, password, valid_date, personid)
	values ('supervisor', '系统管理员', 'supervisor', null, 1),
	('zhangsan', '张三', 'zs123', '2099-12-31', 2),
	('lisi', '李四', 'ls123', '2020-01-01', 3);

insert into sys_role(role_id, role_name, role_desc) values (1, '业务员', '销售业务员');
insert into sys_accountrole(account_id, role_id) values ('zhangsan', 1), ('lisi', 1);
insert into sys_rolemodule(role_id, module_id) values (1, 'SysMgr'), (1, 'FuncPerson');

insert into sys_addressip(ipstart, ipend, iparea)
	values ('000.000.000.000', '126.255.255.255', '外部网络'),
	('127.000.000.000', '127.255.255.255', '本机'),
	('128.000.000.000', '255.255.255.255', '外部网络');

-- 序列号：1 不分段, 2 按年, 3 按月, 4 按日
insert into sys_no(noid, noname, nolength, notype, prefix, postfix)
	values ('SYS_LOGGER_SEQ', '日志编号', 10, 1, null, null),
	('INVOICE_NO_SEQ', '发票号', 6, 2, 'FP{yyyy}', null),
	('CONTRACT_NO_SEQ', '合同号', 4, 3, 'HT{yy}{mm}-', null),
	('ORDER_NO_SEQ', '订单号', 4, 4, 'DD{yyyy}{mm}{dd}', null);

insert into sys_module(module_id, module_name, pmodule_id, module_entry, module_type, module_valid, module_order, module_classtype)
	values ('SysMgr', 'module.SysMgr.name', null, null, 1, 1, 1, 'SYS'),
	('FuncPerson', 'module.FuncPerson.name', 'SysMgr', '/to_sys_person_main.do', 2, 1, 2, 'SYS'),
	('BizMgr', 'module.BizMgr.name', null, null, 1, 1, 10, 'SYS');

insert into dev_multilangmsg(multi_lang_msg_id, zh_cn, zh_tw, en_msg)
	values ('module.SysMgr.name', '系统管理', '系統管理', 'System'),
	('module.FuncPerson.name', '人员管理', '人員管理', 'Persons'),
	('module.BizMgr.name', '业务管理', '業務管理', 'Business');
