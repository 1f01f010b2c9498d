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

-- 业务示例：订单模块、操作、标签
insert into sys_module(module_id, module_name, pmodule_id, module_entry, module_type, module_valid, module_order, module_classtype)
	values ('FuncOrder', 'module.FuncOrder.name', 'BizMgr', '/to_sys_order_main.do', 2, 1, 11, 'SYS'),
	('FuncOrderAppend', 'module.FuncOrderAppend.name', 'FuncOrder', 'doAppend', 3, 1, 12, 'SYS'),
	('FuncOrderEdit', 'module.FuncOrderEdit.name', 'FuncOrder', 'doEdit', 3, 1, 13, 'SYS'),
	('FuncOrderDelete', 'module.FuncOrderDelete.name', 'FuncOrder', 'doDelete', 3, 1, 14, 'SYS'),
	('FuncOrderDownLoad', 'module.FuncOrderDownLoad.name', 'FuncOrder', 'doDownLoad', 3, 1, 15, 'SYS'),
	('FuncOrderNorQuery', 'module.FuncOrderNorQuery.name', 'FuncOrder', 'doNorQuery', 3, 1, 16, 'SYS'),
	('DevMgr', 'module.DevMgr.name', null, null, 1, 1, 20, 'SYS');

insert into dev_multilangmsg(multi_lang_msg_id, zh_cn, zh_tw, en_msg)
	values ('module.FuncOrder.name', '订单管理', '訂單管理', 'Orders'),
	('module.FuncOrderAppend.name', '新增', '新增', 'New'),
	('module.FuncOrderEdit.name', '修改', '修改', 'Edit'),
	('module.FuncOrderDelete.name', '删除', '刪除', 'Delete'),
	('module.FuncOrderDownLoad.name', '下载', '下載', 'Download'),
	('module.FuncOrderNorQuery.name', '查询', '查詢', 'Query'),
	('module.DevMgr.name', '开发工具', '開發工具', 'Tools'),
	('operation.refresh.name', '刷新', '刷新', 'Refresh');

insert into sys_rolemodule(role_id, module_id)
	values (1, 'BizMgr'), (1, 'FuncOrder'), (1, 'FuncOrderAppend'), (1, 'FuncOrderEdit'),
	(1, 'FuncOrderDownLoad'), (1, 'FuncOrderNorQuery');

insert into sys_no(noid, noname, nolength, notype, prefix, postfix)
	values ('T_ORDER_SEQ', '订单编号', 10, 1, null, null), ('SYS_PERSON_SEQ', '人员编号', 10, 1, null, null);
insert into sys_nodtl(nodtlid, noid, nextid) values (1, 'T_ORDER_SEQ', 101), (2, 'SYS_PERSON_SEQ', 101);

-- 数据字典
insert into sys_datadictionary(dd_key, dd_id, dd_value)
	values ('SHORTCUTKEY', '73', 'Ctrl+I'), ('SHORTCUTKEY', '77', 'Ctrl+M'), ('SHORTCUTKEY', '46', 'Delete'),
	('SHORTCUTKEY', '83', 'Ctrl+S'),
	('ORDERSTATUS', '1', '新建'), ('ORDERSTATUS', '2', '已审核'), ('ORDERSTATUS', '3', '已完成'),
	('PERSONSTATUS', '1', '在职'), ('PERSONSTATUS', '2', '离职'),
	('DEPT', '信息部', '信息部'), ('DEPT', '销售部', '销售部'), ('DEPT', '财务部', '财务部');

-- 显示方式不是文本框的数据项（其余由 CDM 装载时生成）
insert into sys_dataitemcfg(dtcode, dtname, disptypecfg, validataTypecfg, maxlength, querysql, disptypekey, sequence)
	values ('STATUS', '状态', 'querylist', 'S', '1', null, 'ORDERSTATUS', 'asc'),
	('URGENT', '加急', 'checkbox', 'S', '1', null, null, null),
	('DEPTNAME', '部门', 'list', 'S', '100', null, 'DEPT', null),
	('SALESMANID', '业务员', 'sqllist', 'I', '10', 'select personid, personname from sys_person order by personid', null, null),
	('PERSONSTATUS', '人员状态', 'querylist', 'I', '0', null, 'PERSONSTATUS', null),
	('IMPSW', '即时通讯密码', 'password', 'S', '100', null, null, null);

-- 视图实体（entitytype 2）
insert into sys_entity(entitycode, entityname, primarykey, entitytype) values ('SYS_MODULE_V', '模块视图', 'MODULEID', 2);

-- 表单
insert into sys_formcfg(formcode, formname, isvaliddata)
	values ('entityOrderEditForm', '订单', '1'), ('entityOrderNorQueryForm', '订单查询', '0'),
	('entityPersonEditForm', '人员', '1');
insert into sys_attributecfg(attributeid, formcode, attributecode, dtcode, required, initvalue, readonly, visualaidconfig, tooltip, shortcutkey, onclickquery)
	values (1, 'entityOrderEditForm', 'orderid', 'ORDERID', '1', 'seq_int:T_ORDER_SEQ', '1', null, null, null, null),
	(2, 'entityOrderEditForm', 'orderno', 'ORDERNO', '1', 'seq_str:ORDER_NO_SEQ', '1', null, null, null, null),
	(3, 'entityOrderEditForm', 'customer', 'CUSTOMER', '1', null, null, null, '客户名称', '67', null),
	(4, 'entityOrderEditForm', 'orderdate', 'ORDERDATE', null, 'bsh:util.getDateWithoutTimeStr()', null, 'CALENDAR', null, null, null),
	(5, 'entityOrderEditForm', 'amount', 'AMOUNT', '1', null, null, null, null, null, null),
	(6, 'entityOrderEditForm', 'status', 'STATUS', null, '1', null, null, null, null, null),
	(7, 'entityOrderEditForm', 'urgent', 'URGENT', null, '0', null, null, null, null, null),
	(8, 'entityOrderEditForm', 'salesmanid', 'SALESMANID', null, null, null, null, null, null, null),
	(9, 'entityOrderEditForm', 'deptname', 'DEPTNAME', null, null, null, null, null, null, null),
	(10, 'entityOrderEditForm', 'account_id', 'ACCOUNT_ID', null, 'bsh:util.getAccountId()', '1', null, null, null, null),
	(11, 'entityOrderEditForm', 'memo', 'MEMO', null, null, null, null, null, null, null),
	(12, 'entityOrderNorQueryForm', 'orderno', 'ORDERNO', null, null, null, null, null, null, null),
	(13, 'entityOrderNorQueryForm', 'orderdate', 'ORDERDATE', null, null, null, 'CALENDAR', null, null, null),
	(14, 'entityOrderNorQueryForm', 'status', 'STATUS', null, null, null, null, null, null, '1'),
	(15, 'entityPersonEditForm', 'personid', 'PERSONID', '1', 'seq_int:SYS_PERSON_SEQ', '1', null, null, null, null),
	(16, 'entityPersonEditForm', 'personname', 'PERSONNAME', '1', null, null, null, null, null, null),
	(17, 'entityPersonEditForm', 'opcode', 'OPCODE', '1', null, null, null, null, null, null),
	(18, 'entityPersonEditForm', 'deptname', 'DEPTNAME', null, null, null, null, null, null, null),
	(19, 'entityPersonEditForm', 'personstatus', 'PERSONSTATUS', null, '1', null, null, null, null, null),
	(20, 'entityPersonEditForm', 'mobile', 'MOBILE', null, null, null, null, null, null, null),
	(21, 'entityPersonEditForm', 'email1', 'EMAIL1', null, null, null, null, null, null, null),
	(22, 'entityPersonEditForm', 'impsw', 'IMPSW', null, null, null, null, null, null, null);

-- 工具条
insert into sys_toolbarcfg(toolbarcode, toolbarname) values ('sys-order-menu', '订单工具条');
insert into sys_toolbuttoncfg(toolbuttonid, toolbarcode, module_id, toolbartype, title, texthandler, tooltip, iconcls, shortcutkey, buttonsort)
	values (1, 'sys-order-menu', 'FuncOrderAppend', 'module', null, null, '新增订单', 'add', '73', 1),
	(2, 'sys-order-menu', 'FuncOrderEdit', 'module', null, null, '修改订单', 'edit', '77', 2),
	(3, 'sys-order-menu', 'FuncOrderDelete', 'module', null, null, '删除订单', 'remove', '46', 3),
	(4, 'sys-order-menu', 'FuncOrderDownLoad', 'module', null, null, '下载', 'download', null, 4),
	(5, 'sys-order-menu', null, 'text', 'operation.refresh.name', 'doWindowRefresh', '刷新页面', 'refresh', null, 5);

-- 查询、表格、报表、图表、flash
insert into sys_querycfg(querycfgno, sqldef, queryclasstype)
	values ('Q_ORDER_SALESMAN', 'select o.orderid, o.orderno, o.orderdate, o.status, o.salesmanid, p.personname, o.amount, o.account_id from t_order o left join sys_person p on p.personid = o.salesmanid', 'query'),
	('Q_ORDER_MONTH', 'select deptname, date_format(orderdate, ''%Y-%m'') month, sum(amount) amount from t_order group by deptname, date_format(orderdate, ''%Y-%m'') order by 2, 1', 'query'),
	('Q_ORDER_FLASH', 'select account_id sysaccountid, date_format(orderdate, ''%Y'') year, date_format(orderdate, ''%m'') month, sum(amount) money from t_order group by account_id, date_format(orderdate, ''%Y''), date_format(orderdate, ''%m'') order by 2, 3', 'query');
insert into sys_grid(gridcode, gridname, toolbarcode, datasource, autoquery, pagerownum, querytype, querymoduleid, downloadmoduleid, sumfieldnames, singleSelected, gridreadonly, gridpaneltype, extendclassname)
	values ('sys-order-grid', '订单', 'sys-order-menu', 't_order', 'true', '20', 'table', 'FuncOrderNorQuery', 'FuncOrderDownLoad', 'amount,cost', 'false', 'true', 'GridPanel', null),
	('sys-ordersum-grid', '我的订单', null, 'Q_ORDER_SALESMAN', 'true', '20', 'query', 'FuncOrderNorQuery', 'FuncOrderDownLoad', 'amount', 'true', 'true', 'GridPanel', 'com.selnetor.grid.DefAccountDataProviderQuerySupport');
insert into sys_report(reportcode, reportname, jasperfile, querycode) values ('R_ORDER', '订单清单', 'order.jasper', 'Q_ORDER_LIST');
insert into sys_chart(chartcode, querycode, chartname, width, height, naxis, xaxis, yaxis)
	values ('C_ORDER_MONTH', 'Q_ORDER_MONTH', '各部门月销售额', 600, 400, 'deptname', 'month', 'amount');
insert into sys_flashcfg(flashcfgcode, querycode, querytype, flashcfgname, xmlgenclass, xmltemplet, width, height)
	values ('F_ORDER_SINGLE', 'Q_ORDER_FLASH', 'query', '月销售额', 'com.selnetor.chart.FlashChartDataSingleImpl',
	'<?xml version="1.0" encoding="GBK"?><chart caption="$P{caption}"><set type="row" name="$F{year}-$F{month}" value="$F{money}"/></chart>', 500, 300);

-- 订单示例数据：45 条，三页
insert into t_order(orderid, orderno, customer, orderdate, amount, cost, status, urgent, salesmanid, deptname, account_id)
	with recursive n(i) as (select 1 union all select i + 1 from n where i < 45)
	select i, concat('DD2026', lpad(i, 4, '0')), concat('客户', mod(i, 7) + 1), date_add('2026-01-05', interval (i - 1) * 4 day),
		100 * i + 0.5, 60 * i, mod(i, 3) + 1, mod(i, 2), mod(i, 3) + 1, if(mod(i, 2) = 0, '销售部', '信息部'),
		if(mod(i, 3) = 2, 'zhangsan', 'supervisor')
	from n;
insert into t_orderdtl(orderdtlid, orderid, product, qty, price, amount)
	values (1, 1, '产品A', 1, 60.25, 60.25), (2, 1, '产品B', 2, 20.00, 40.00), (3, 2, '产品A', 4, 50.00, 200.00);

-- 表格：角色隐藏的列、帐号的数据过滤
insert into sys_no(noid, noname, nolength, notype) values ('SYS_ROLECOLUMNS_SEQ', '角色列编号', 10, 1);
insert into sys_nodtl(nodtlid, noid, nextid) values (3, 'SYS_ROLECOLUMNS_SEQ', 101);
insert into sys_rolecolumns(rolecolumnid, role_id, gridcode, gridcolumn, gridcolumncode) values (1, 1, 'sys-order-grid', '成本', 'cost');
insert into sys_gridaccount(account_id, gridcode, filtersql) values ('zhangsan', 'sys-order-grid', 't.deptname = ''销售部''');

-- 工作流：审核人员、角色，订单流程 ORDER 的核查条件
insert into sys_person(personid, personname, opcode, deptid, deptname, entryid, posid, posname, personstatus)
	values (4, '王五', 'wangwu', 2, '销售部', 1, 3, '销售主管', 1), (5, '赵六', 'zhaoliu', 3, '财务部', 1, 4, '会计', 1);
insert into sys_account(account_id, account_name, password, valid_date, personid)
	values ('wangwu', '王五', 'ww123', '2099-12-31', 4), ('zhaoliu', '赵六', 'zl123', '2099-12-31', 5);
insert into sys_role(role_id, role_name, role_desc) values (2, '业务主管', '审核本部门订单'), (3, '财务', '审核价格');
insert into sys_accountrole(account_id, role_id) values ('wangwu', 2), ('zhaoliu', 3);
-- 单据金额超过 10000 由本部门业务主管（DeptRoleFilter）审核；明细单价低于 10 由财务审核
insert into wf_checkcfg(processtype, entryid, wffilter, wfroleid, ctype, checkexp, checkexpparam, message, checkorder)
	values ('ORDER', 1, 'com.selnetor.wf.DeptRoleFilter', 'role:业务主管', 'Z', 'Double.parseDouble(amount) > %1',
		'10000', '"订单金额" + amount + "元，超过%1元"', 1),
	('ORDER', 1, null, 'role:财务', 'X', 'Double.parseDouble(dtl.price) < %1', '10',
		'dtl.product + "单价" + dtl.price + "元，低于%1元"', 2);

-- 图表：每个 flash 生成类一个配置及其查询
insert into t_customer(customer, grpid)
	values ('客户1', 'BJ'), ('客户2', 'SH'), ('客户3', 'GD'), ('客户4', 'GD'), ('客户5', 'ZJ'), ('客户6', 'SC'), ('客户7', 'BJ');
insert into sys_querycfg(querycfgno, sqldef, queryclasstype)
	values ('Q_ORDER_DEPT', 'select account_id sysaccountid, deptname, sum(amount) amount, sum(cost) cost from t_order group by account_id, deptname order by 2', 'query'),
	('Q_ORDER_DEPTMONTH', 'select account_id sysaccountid, deptname, date_format(orderdate, ''%m'') month, sum(amount) amount from t_order group by account_id, deptname, date_format(orderdate, ''%m'') order by 3, 2', 'query'),
	('Q_ORDER_CASH', 'select account_id sysaccountid, sum(amount) amount, sum(cost) cost, sum(amount) - sum(cost) profit from t_order group by account_id', 'query'),
	('Q_ORDER_AREA', 'select o.account_id sysaccountid, c.grpid, count(distinct o.customer) cuscount, sum(o.amount) salcsh from t_order o join t_customer c on c.customer = o.customer group by o.account_id, c.grpid', 'query');
insert into sys_flashcfg(flashcfgcode, querycode, querytype, flashcfgname, xmlgenclass, xmltemplet, width, height)
	values ('F_ORDER_COLUMN', 'Q_ORDER_DEPT', 'query', '部门销售额与成本', 'com.selnetor.chart.FlashChartDataColumnImpl',
	'<?xml version="1.0" encoding="GBK"?><chart caption="$P{caption}"><categories type="group"><category label="$F{deptname}"/></categories><dataset type="column" seriesName="销售额"><set value="$F{amount}"/></dataset><dataset type="column" seriesName="成本"><set value="$F{cost}"/></dataset></chart>', 500, 300),
	('F_ORDER_SCROLL', 'Q_ORDER_FLASH', 'query', '逐月销售额', 'com.selnetor.chart.FlashChartDataScrollColumImpl',
	'<?xml version="1.0" encoding="GBK"?><chart caption="$P{caption}"><categories><category label="$F{year}-$F{month}"/></categories><dataset seriesName="销售额"><set value="$F{money}"/></dataset></chart>', 500, 300),
	('F_ORDER_CASHFLOW', 'Q_ORDER_CASH', 'query', '收支', 'com.selnetor.chart.FlashChartDataCashFlowImpl',
	'<?xml version="1.0" encoding="GBK"?><chart caption="$P{caption}"><set label="收入" value="$F{amount}"/><set label="支出" value="-$F{cost}"/><set label="结余" value="$F{profit}" isSum="1"/></chart>', 500, 300),
	('F_ORDER_MAP', 'Q_ORDER_AREA', 'query', '地区销售', 'com.selnetor.chart.FlashChartDataChinaMapImpl', '<map/>', 600, 450),
	('F_ORDER_COMP', 'Q_ORDER_DEPTMONTH', 'query', '部门逐月销售额', 'com.selnetor.chart.FlashChartDataCompImpl',
	'<?xml version="1.0" encoding="GBK"?><chart caption="$P{caption}"><categories type="group"><category label="$F{month}"/></categories><dataset type="group" seriesName="$F{deptname}"><set value="$F{amount}"/></dataset></chart>', 500, 300),
	('F_ORDER_GAUGE', 'Q_ORDER_DEPT', 'query', '部门销售额仪表', 'com.selnetor.chart.FlashChartDataInstrumentImpl',
	'<?xml version="1.0" encoding="GBK"?><chart lowerLimit="0" upperLimit="$P{upper}"><dials><dial id="$F{deptname}" value="$F{amount}"/></dials></chart>', 300, 200);

-- 功能生成向导写入的文本按钮的标签
insert into dev_multilangmsg(multi_lang_msg_id, zh_cn, zh_tw, en_msg)
	values ('operation.clearnorform.name', '清空', '清空', 'Clear'),
	('operation.refurbish.name', '刷新', '刷新', 'Refresh');

-- 报表标题（系统默认参数）
insert into sys_parameter(account_id, paramkey, paramvalue) values ('', 'SYS_REPORT_TITLE', '示例集团');

-- 消息：人员在本机 XMPP 对端的帐号（域 localhost，密码即 opcode），
-- 消息序列号，entry 1 的消息：草稿（msgstatus 1，单发、群发、待作废）、已发送（2）未读与已读
update sys_person set imuser = concat(opcode, '@localhost'), impsw = opcode;
insert into sys_no(noid, noname, nolength, notype, prefix, postfix) values ('SYS_MSG_SEQ', '消息编号', 10, 1, null, null);
insert into sys_nodtl(nodtlid, noid, nextid) select max(nodtlid) + 1, 'SYS_MSG_SEQ', 101 from sys_nodtl;
insert into sys_msg(msgid, personid, personname, message, msgmemo, msgstatus, readflag, broadcastflag, entryid, inputmanid, inputmanname, inputdate)
	values (1, 2, '张三', '请提交本月订单汇总', '草稿', 1, 0, '0', 1, 1, '系统管理员', '2026-03-02'),
	(2, 1, '系统管理员', '订单 DD20260003 已发货', '未读', 2, 0, '0', 1, 2, '张三', '2026-03-03'),
	(3, 1, '系统管理员', '客户1 的合同已回传', '已读', 2, 1, '0', 1, 2, '张三', '2026-03-01'),
	(4, null, null, '周五下午系统维护', '群发草稿', 1, 0, '1', 1, 1, '系统管理员', '2026-03-04'),
	(5, 3, '李四', '作废测试', '草稿', 1, 0, '0', 1, 1, '系统管理员', '2026-03-04');
