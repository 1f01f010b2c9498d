-- Sample rows the jobs need.

insert into sys_person(personid, personname, opcode, deptid, deptname, entryid, posid, posname, personstatus, mobile, email1)
	values (1, '系统管理员', 'supervisor', 1, '信息部', 1, 1, '管理员', 1, '13800000001', 'supervisor@localhost');

insert into sys_account(account_id, account_name, password, valid_date, personid)
	values ('supervisor', '系统管理员', 'supervisor', null, 1);

insert into sys_addressip(ipstart, ipend, iparea) values ('000.000.000.000', '255.255.255.255', '本地网络');

insert into sys_module(module_id, module_name, pmodule_id, module_entry, module_type, module_valid, module_order, module_classtype)
	values ('SysMgr', 'module.SysMgr.name', null, null, 1, 1, 1, 'SYS'),
	('FuncPerson', 'module.FuncPerson.name', 'SysMgr', '/to_sys_person_main.do', 2, 1, 2, 'SYS');

insert into dev_multilangmsg(multi_lang_msg_id, zh_cn, zh_tw, en_msg)
	values ('module.SysMgr.name', '系统管理', '系統管理', 'System'),
	('module.FuncPerson.name', '人员管理', '人員管理', 'Persons');
