/*
 * Sends notifications through message engines and provisions XMPP accounts. initsvc loads the XML
 * configuration into the static messageConfig and hands it, with a listener, to
 * MessageEngineFactory; sendMsg by service id needs that done first, while sendMsg by type only
 * needs the factory. A recipient's address comes from sys_person, with the column picked by
 * message type. createJabberID registers or reuses an XMPP account and fills its roster from
 * sys_person, grouped by department.
 */
package com.selnetor.message;

import com.selnetor.message.conf.MessageConfig;
import com.selnetor.message.conf.ServiceConfig;
import com.selnetor.utils.QuerySupport;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;


/**
 * 即时通讯服务类
 * <p>具体参见online-msg.xml</p>
 * <p>目前具有的能力</p>
 * <p>1 登录前创建jabber 账号</p>
 * <p>2 登录后初始化好友列表</p>
 * <p>3 登录后进行jabber登录  </p>
 * <p>4 发送jabber信息</p>
 */
public class OnLineMsgSVC {
	private static Log log = LogFactory.getLog(OnLineMsgSVC.class.getName());

	/**
	 * These codes pick the sys_person column in getToAddress: 1 mobile, 4 imuser, 5 email1.
	 */
	public static final int MSGTYPE_SMS=1;
	public static final int MSGTYPE_JABBER=4;
	public static final int MSGTYPE_EMAIL=5;
	/**
	 * Shared by all callers; null until initsvc loads a file, and already set if engine
	 * initialisation then fails.
	 */
	private static MessageConfig messageConfig=null;


    public static MessageConfig getMessageConfig(){
    	return messageConfig;
    }


    /**
     * 初始化即时通讯service
     * 即根据初始化文件加载各消息服务
     * @param initFile
     * @param listener
     */
	public static boolean initsvc(File initFile,MessageListener listener) {
			// Returns false instead of throwing when loading or engine set-up fails; the cause is
			// only logged.
			try {
				log.debug("初始化......");
				messageConfig = MessageConfig.load(initFile );
				MessageEngineFactory.init(messageConfig,listener);
				return true;
			} catch (Exception ex) {
				log.error(ex.getMessage(),ex);
				return false;
			}
	}
	/**
	 * Returns username@JSERVER whether or not the work succeeded, because every error inside the
	 * main try is logged and swallowed; for user abc and host h it returns abc@h. Only a missing
	 * Jabber engine or engine config throws.
	 */
	public static String createJabberID(String username,String password) {
		MessageEngine engine = MessageEngineFactory.newInstance(OnLineMsgSVC.MSGTYPE_JABBER);
		if(engine==null||engine.getEngineConfig()==null)
			 throw new RuntimeException("获取jabber配置错误");
		String jserver=engine.getEngineConfig().getProperty("JSERVER");
		String jid=engine.getEngineConfig().getProperty("JID");
		XMPPConnection xmppcon = null;
		Connection con=null;
		Statement st=null;

			try {

		        // 连接 XMPP 服务器
		        xmppcon = new XMPPConnection(jserver,5222);
		        //创建 用户管理器 AccountManager
		         AccountManager manager=xmppcon.getAccountManager();
		        //创建用户,账号已存在时会抛出异常
		        try{
		        	 // A failed creation is only logged, since the account may already exist and
		        	 // the login below decides.
		        	 manager.createAccount(username,password	);
		          }
		          catch(Exception ex){
		        	  log.error(ex.getMessage());
		          }
		        //如果创建错误,很有可能用户已经存在.尝试登陆是否可能成功.
		        xmppcon.login(username ,password);
		        Roster roster=xmppcon.getRoster() ;
		        //排除当前登陆用户自己
		        if(!username.equalsIgnoreCase(jid))
		        roster.createEntry(jid+"@"+jserver, "服务器", new String[] { "Firends" });

		         con = QuerySupport.retConnection();
  			     st = con.createStatement();
  			    // Only people with an imuser and personstatus 1 or 2 become contacts.
  			    ResultSet rs=st.executeQuery("select deptname,personname,imuser from sys_person where imuser is not null and personstatus in (1,2)");
  			    while(rs.next()){
  			    	String deptname=rs.getString("deptname");
  			    	String imuser=rs.getString("imuser");
  			    	String personname=rs.getString("personname");
  			    	// People with no department go into the group 我的好友.
  			    	if(deptname==null){
  			    		deptname="我的好友";
  			    	}
  			        //排除自己
  			    	if(!imuser.equalsIgnoreCase(username+"@"+jserver)){
  			    	 if(roster.getGroup(deptname)==null)
  			    		roster.createGroup(deptname);
  			    	 RosterEntry entry=roster.getEntry(imuser);
  			    	 // An existing entry is renamed to the current person name rather than added
  			    	 // twice.
  			    	 if(entry==null){
  			    		roster.createEntry(imuser,personname, new String[] { deptname });
  			    	 }else{
  			    		entry.setName(personname);
  			    	 }

  			    	}

  			    }
  			  rs.close();
		        }catch(Exception ex){
		        	 log.error(ex.getMessage(),ex);
		        }
	        finally{
	        	// Each resource closes in its own try, so a null left by an early error does not
	        	// stop the other closes.
	        	try{
		        	 xmppcon.close();
		        }catch(Exception ex){
		        	 log.error(ex.getMessage());
		        }
		        try{
            	    st.close();
		        }catch(Exception ex){
		        	 log.error(ex.getMessage());
		        }
		        try{
            	    con.close();
		        }catch(Exception ex){
		        	 log.error(ex.getMessage());
		        }
	        }

		        return username+"@"+jserver;

	}


	/**
	 * 发送消息
	 * @param svcid 服务实例id
	 * @param toPersonId 接收人id
	 * @param msg 消息内容
	 * @see MessageConfig
	 */
	public static boolean sendMsg(String svcid, String toPersonId, String msg) throws Exception{
		// Returns true or throws: it fails when no config is loaded, the svcid is unknown, no
		// engine matches its type, the person has no address of that type, or send returns false.
		MessageEngine engine;
		ServiceConfig serviceConfig=null;
		String toAddress=null;
		boolean flag = false;

		if (messageConfig==null) {
			log.error("没有初始化即时通迅的配置！");
			throw new Exception("没有初始化即时通迅的配置");
		}
		serviceConfig = messageConfig.getServiceConfigBySvcid(svcid);

		if(serviceConfig==null){
			log.error("没有找到对应的消息服务配置！");
			throw new Exception("没有找到对应的消息服务配置");
		}

		engine = MessageEngineFactory.newInstance(serviceConfig.getMsgtype());
		if (engine == null) {
			log.error("没有找到对应的消息服务引擎！");
			throw new Exception("没有找到对应的消息服务引擎");
		}
		toAddress = getToAddress(toPersonId,serviceConfig.getMsgtype());

		if (toAddress == null) {
			log.error("人员id=" + toPersonId
					+ "没有维护相应的信息类型地址！");
			throw new Exception("人员id=" + toPersonId
					+ "没有维护相应的信息类型地址！");
		}

		flag = engine.send(toAddress, serviceConfig.getSvcname(), msg);

		// A false send reuses the missing-address message.
		if (!flag) {
			log.error("人员id=" + toPersonId
					+ "没有维护相应的信息类型地址！");
			throw new Exception("人员id=" + toPersonId
					+ "没有维护相应的信息类型地址！");
		}

		return true;
	}

	/**
	 * Sends straight to a given address under the fixed service name 系统消息, needs no loaded config,
	 * and returns send's result instead of throwing on false.
	 */
	public static boolean sendMsg(int msgtype, String toAddress, String msg) throws Exception{
		MessageEngine engine;
		boolean flag = false;

		engine = MessageEngineFactory.newInstance(msgtype);
		if (engine == null) {
			log.error("没有找到对应的消息服务引擎！");
			throw new Exception("没有找到对应的消息服务引擎");
		}

		flag = engine.send(toAddress, "系统消息", msg);

		return flag;
	}

	/**
	 * Returns null for an unknown person, an unlisted type or any database error; type 5, for
	 * example, yields the person's email1 value, which may itself be null.
	 */
	private static String getToAddress(String toPersonId, int msgtype) {

		Connection con = null;
		String toAddress=null;
		String sql;
		PreparedStatement st=null;
		ResultSet rs=null;

		try{
			sql="select t.mobile,t.email1,t.imuser from sys_person t where t.personid = ?";

			con = QuerySupport.retConnection();
  			con.setAutoCommit(false);
  			st = con.prepareStatement(sql);
  			st.setString(1, toPersonId);
  			rs=st.executeQuery();
			if(rs.next()){
				switch(msgtype){
					case MSGTYPE_SMS: {toAddress=rs.getString("mobile"); break;}
					case MSGTYPE_JABBER: {toAddress=rs.getString("imuser"); break;}
					case MSGTYPE_EMAIL: {toAddress=rs.getString("email1"); break;}
					default:{ toAddress=null; break;}
				}
			}else
				toAddress=null;
			con.commit();
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			try {
				con.rollback();
			} catch (Exception ex1) {
				log.error(ex.getMessage(), ex);
			}
			return null;
	    }finally{
			if (st != null)
				try {
					st.close();
				} catch (Exception ex1) {
					log.error(ex1.getMessage(), ex1);
				}
			if (con != null)
				try {
					con.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
				}
	    }

		return toAddress;
	}
	/**
	 * 程序入口
	 * 完成初始化
	 */
	public static void main(String[] args) {
		// Loads the configuration from a fixed file with no listener.
		File file=new File("C:\\ebig\\ebms\\ebms\\WEB-INF\\conf\\online-msg.xml");
		initsvc(file,null);

    }

}
