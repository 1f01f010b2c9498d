-- Every table and view that the code's SQL names (MariaDB, lower_case_table_names=1, utf8mb4).

-- 账号、人员、角色、模块
create table sys_person (
	personid bigint primary key,
	personname varchar(60),
	opcode varchar(50) not null,
	deptid bigint,
	deptname varchar(100),
	entryid bigint,
	imuser varchar(100),
	impsw varchar(100),
	posid bigint,
	posname varchar(100),
	personstatus smallint default 1,
	mobile varchar(30),
	email1 varchar(100)
);

create table sys_account (
	account_id varchar(50) primary key,
	account_name varchar(100),
	password varchar(100),
	valid_date date,
	personid bigint,
	last_login_date datetime,
	last_login_ip varchar(40),
	last_login_area varchar(200)
);

create table sys_role (
	role_id bigint primary key,
	role_name varchar(100),
	role_desc varchar(200)
);

create table sys_accountrole (
	account_id varchar(50) not null,
	role_id bigint not null,
	primary key (account_id, role_id)
);

create table sys_module (
	module_id varchar(100) primary key,
	module_opcode varchar(100),
	module_name varchar(200),
	pmodule_id varchar(100),
	module_entry varchar(300),
	module_type int,
	module_valid int default 1,
	module_pic_big varchar(200),
	module_pic_small varchar(200),
	module_host varchar(200),
	module_contextpath varchar(200),
	help_page varchar(200),
	module_display varchar(20),
	module_memo varchar(500),
	module_flow varchar(200),
	module_order int,
	module_classtype varchar(20)
);

create table sys_rolemodule (
	role_id bigint not null,
	module_id varchar(100) not null,
	primary key (role_id, module_id)
);

create table sys_shortcutmenu (
	shortcutmenuid bigint primary key,
	account_id varchar(50),
	module_id varchar(100)
);

-- 多语言标签；zh_tw 不能为空
create table dev_multilangmsg (
	multi_lang_msg_id varchar(200) primary key,
	zh_cn varchar(500),
	zh_tw varchar(500) not null default '',
	en_msg varchar(500)
);

create table sys_addressip (
	ipstart char(15),
	ipend char(15),
	iparea varchar(200)
);

create table sys_logger (
	loggerid bigint primary key,
	cremanname varchar(60),
	cremanid bigint,
	credate datetime,
	funcname varchar(200),
	operatype varchar(200),
	content varchar(1000),
	moduleid varchar(500)
);

create table sys_versioninfo (
	versionid bigint primary key,
	versionnumber varchar(100),
	versioninfo text,
	updatetime date
);

create table sys_versionreader (
	versionreaderid bigint primary key,
	versionnumber varchar(100),
	account_id varchar(50)
);

-- 序列号
create table sys_no (
	noid varchar(50) primary key,
	noname varchar(100),
	nolength int,
	notype int,
	prefix varchar(50),
	postfix varchar(50)
);

create table sys_nodtl (
	nodtlid bigint primary key,
	noid varchar(50),
	noyear int,
	nomonth int,
	noday int,
	prefix varchar(50),
	postfix varchar(50),
	nextid bigint
);

-- 元数据
create table sys_dataitemcfg (
	dtcode varchar(100) primary key,
	dtname varchar(200),
	dtmemo varchar(500),
	disptypecfg varchar(20),
	validataTypecfg varchar(2),
	maxlength varchar(10),
	numberprecision varchar(10),
	querysql text,
	disptypekey varchar(50),
	sequence varchar(10)
);

create table sys_datadictionary (
	dd_key varchar(50) not null,
	dd_id varchar(50) not null,
	dd_value varchar(200),
	primary key (dd_key, dd_id)
);

create table sys_entity (
	entitycode varchar(100) primary key,
	entityname varchar(200),
	primarykey varchar(200),
	memo varchar(500),
	entitytype int
);

create table sys_entityattribute (
	entitycode varchar(100),
	fieldcode varchar(100),
	fieldname varchar(200),
	memo varchar(500)
);

create table sys_projectcfg (
	project_code varchar(100) primary key,
	module_id varchar(100),
	project_type varchar(10),
	project_classtype varchar(10) not null,
	query_code varchar(100),
	extendlayout varchar(100)
);

create table sys_querycfg (
	querycfgno varchar(100) primary key,
	sqldef text not null,
	queryclasstype varchar(50)
);

create table sys_formcfg (
	formcode varchar(100) primary key,
	project_code varchar(100),
	formname varchar(200),
	isvaliddata varchar(10)
);

create table sys_attributecfg (
	attributeid int primary key,
	formcode varchar(100),
	attributecode varchar(100),
	dtcode varchar(100),
	required varchar(1),
	initvalue varchar(500),
	readonly varchar(1),
	visualaidconfig varchar(30),
	tooltip varchar(200),
	shortcutkey varchar(10),
	onclickquery varchar(1)
);

create table sys_toolbarcfg (
	toolbarcode varchar(100) primary key,
	project_code varchar(100),
	toolbarname varchar(200)
);

create table sys_toolbuttoncfg (
	toolbuttonid int primary key,
	toolbarcode varchar(100),
	module_id varchar(100),
	toolbartype varchar(20),
	title varchar(200),
	texthandler varchar(100),
	tooltip varchar(200),
	iconcls varchar(100),
	shortcutkey varchar(10),
	buttonsort int
);

create table sys_grid (
	gridcode varchar(100) primary key,
	gridname varchar(200),
	project_code varchar(100),
	toolbarcode varchar(100),
	datasource varchar(100) not null,
	dataIndex varchar(100),
	autoquery varchar(10),
	pagerownum varchar(10) not null,
	querytype varchar(20) not null,
	querymoduleid varchar(100) not null,
	downloadmoduleid varchar(100),
	sumfieldnames varchar(500),
	singleSelected varchar(10),
	defaulttoolbar varchar(20),
	gridreadonly varchar(10),
	gridpaneltype varchar(50),
	extendclassname varchar(200),
	externdbname varchar(100)
);

create table sys_gridaccount (
	account_id varchar(50),
	gridcode varchar(100),
	filtersql text
);

create table sys_rolecolumns (
	rolecolumnid bigint primary key,
	role_id bigint,
	gridcode varchar(100),
	gridcolumn varchar(100),
	gridcolumncode varchar(100)
);

create table sys_report (
	reportcode varchar(100) primary key,
	reportname varchar(200),
	jasperfile varchar(200),
	querycode varchar(100)
);

create table sys_chart (
	chartcode varchar(100) primary key,
	querycode varchar(100),
	chartname varchar(200),
	width int,
	height int,
	properties varchar(500),
	naxis varchar(100),
	xaxis varchar(100),
	yaxis varchar(100)
);

create table sys_flashcfg (
	flashcfgcode varchar(100) primary key,
	querycode varchar(100),
	querytype varchar(20),
	flashcfgname varchar(200),
	xmlgenclass varchar(200),
	xmltemplet text,
	width int,
	height int,
	memo varchar(500)
);

-- 示例业务表：订单及明细
create table t_order (
	orderid bigint primary key,
	orderno varchar(20),
	customer varchar(100),
	orderdate date,
	amount decimal(12,2),
	cost decimal(12,2),
	status char(1),
	urgent char(1),
	salesmanid bigint,
	deptname varchar(100),
	account_id varchar(50),
	memo varchar(500)
);

create table t_orderdtl (
	orderdtlid bigint primary key,
	orderid bigint,
	product varchar(100),
	qty int,
	price decimal(12,2),
	amount decimal(12,2)
);

-- 内部消息
create table sys_msg (
	msgid bigint primary key,
	personid bigint,
	personname varchar(60),
	message varchar(2000),
	msgmemo varchar(500),
	msgstatus smallint,
	readflag smallint,
	broadcastflag char(1),
	pmsgid bigint,
	entryid bigint,
	inputmanid bigint,
	inputmanname varchar(60),
	inputdate date
);

-- 工作流核查条件（WfCheckBA 保存，checkorder 为保存时的顺序）：wfroleid 为 role:角色名 或账号，
-- wffilter 为 RoleFilter 类名，ctype Z 单据 / X 每行明细，checkexp 与 message 为 BeanShell 表达式（%1.. 取 checkexpparam）
create table wf_checkcfg (
	checkid bigint auto_increment primary key,
	processtype varchar(100),
	entryid bigint,
	wffilter varchar(200),
	wfroleid varchar(200) not null,
	ctype char(1) not null,
	checkexp varchar(1000) not null,
	checkexpparam varchar(500),
	message varchar(1000),
	checkorder int
);

create view sys_module_v as
	select m.module_id moduleid, coalesce(l.zh_cn, m.module_name) modulename,
		m.pmodule_id pmoduleid, m.module_valid modulevalid, m.module_type moduletype
	from sys_module m left join dev_multilangmsg l on l.multi_lang_msg_id = m.module_name;

create view sys_rolemodule_v as
	select distinct m.module_id moduleid, coalesce(l.zh_cn, m.module_name) modulename,
		m.pmodule_id pmoduleid, m.module_valid modulevalid, m.module_type moduletype, ar.account_id
	from sys_accountrole ar
	join sys_rolemodule rm on rm.role_id = ar.role_id
	join sys_module m on m.module_id = rm.module_id
	left join dev_multilangmsg l on l.multi_lang_msg_id = m.module_name;

create view sys_account_person_view as
	select a.account_id, a.account_id accountid, a.account_name accountname, a.personid,
		a.valid_date validdate, p.personname, p.opcode, p.deptid, p.deptname, p.entryid
	from sys_account a left join sys_person p on p.personid = a.personid;

-- WFUtil 把相邻的同一 wfroleid 的行作为一组
create view wf_check_v as
	select processtype, entryid, wffilter, wfroleid, ctype, checkexp, checkexpparam, message
	from wf_checkcfg order by wfroleid, checkorder;

-- 系统参数：account_id 为空串时是系统默认值
create table sys_parameter (
	account_id varchar(50) not null default '',
	paramkey varchar(100) not null,
	paramvalue varchar(2000),
	primary key (account_id, paramkey)
);

-- 工作流
-- 审批环节：一个流程实例（processinstanceid，一张提交的单据 sourceid）按 attrorder 依次审批；
-- state 0 等待, 1 待审批, 2 通过, 3 不通过, 4 已转交
create table wf_attributeinfo (
	attrid bigint auto_increment primary key,
	processinstanceid bigint not null,
	pintype varchar(100),
	sourceid bigint,
	attrorder int,
	wfroleid varchar(200),
	state smallint not null default 0,
	checkmanid bigint,
	checkmanname varchar(60),
	checkdate datetime,
	checktext varchar(1000)
);

-- 通用存取（ModuleToolMgrBA）把记录中没有的列写为 null；zh_tw 不能为空
create trigger dev_multilangmsg_bi before insert on dev_multilangmsg for each row set new.zh_tw = coalesce(new.zh_tw, '');
create trigger dev_multilangmsg_bu before update on dev_multilangmsg for each row set new.zh_tw = coalesce(new.zh_tw, '');

-- 图表：示例客户所在地区，中国地图 flash 按地区汇总
create table t_customer (
	customer varchar(100) primary key,
	grpid varchar(10)
);
