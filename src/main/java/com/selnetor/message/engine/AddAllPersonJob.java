/*
 * Scheduled job that creates XMPP accounts for active people in the sys_person table and then
 * fills each account's roster. run first creates a server account for every person with status 1
 * or 2 and writes the resulting JID and password back to the table. It then logs in as each
 * provisioned user to add the server contact and every other active person, grouped by department.
 * The XMPP host comes from the Jabber engine's JSERVER property, and the roster step depends on
 * the imuser and impsw columns written by the account step.
 */
package com.selnetor.message.engine;

import com.selnetor.message.MessageEngine;
import com.selnetor.message.MessageEngineFactory;
import com.selnetor.servicemgr.kernel.job.ScheduledJob;
import com.selnetor.utils.QuerySupport;

import java.math.BigInteger;
import java.security.SecureRandom;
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
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;

public class AddAllPersonJob extends ScheduledJob {
	private static Log log = LogFactory.getLog(AddAllPersonJob.class.getName());
	private static final SecureRandom RANDOM = new SecureRandom();
	private int impDefId;
	

	@Override
	public int run() {
		// Returns 1 without doing any work when the Jabber engine or its config is unavailable; a
		// normal run also returns 1.
		MessageEngine engine = MessageEngineFactory.newInstance(MessageEngine.MSGTYPE_JABBER);
        if(engine==null || engine.getEngineConfig()==null)
            return 1;
        
        String jserver = engine.getEngineConfig().getProperty("JSERVER");
		
        Connection con = null;
        XMPPConnection xmppcon = null;
        try{
        	// Both connections are closed in finally before addAllRoster runs, which opens its own
        	// database connection and one XMPP connection per user.
        	con = QuerySupport.retConnection();
        	xmppcon = new XMPPConnection(jserver, 5222);
	        addAllAccount(con,xmppcon,jserver);
        }catch(Exception ex){
        	log.error(ex.getMessage(),ex);
        }finally{
        	try{con.close();}catch(Exception e){}
        	try{xmppcon.close();}catch(Exception e){log.error(e.getMessage());}
        }
        // Runs even when account creation failed, because those exceptions are caught above, so
        // people provisioned on earlier runs still get their rosters updated.
        addAllRoster(jserver);

        
		return 1;
	}
	
	public void addAllAccount(Connection con,XMPPConnection xmppcon,String jserver){
		Statement stQuery = null;
		PreparedStatement stUpdate = null;
		try{
			AccountManager manager = xmppcon.getAccountManager();
			stQuery = con.createStatement();
			stUpdate = con.prepareStatement("update sys_person set imuser=?,impsw=? where personid=?");
			// Only people with personstatus 1 or 2 are provisioned, and each login name is the
			// person's opcode in lower case.
			ResultSet rs = stQuery.executeQuery("select personid,opcode,impsw from sys_person where personstatus in (1,2)");
			while(rs.next()){
				Object personid = rs.getObject("personid");
				String opcode = rs.getString("opcode");
				String impsw = rs.getString("impsw");
				String imuser = opcode.toLowerCase();
				// An existing stored password is reused, so re-running the job keeps the
				// credential the table already holds; otherwise a new random one is generated.
				String password = (impsw != null && impsw.length() > 0) ? impsw : newPassword();
				// A failure to create the account is only logged; the row is still updated, so the
				// table gets the JID and password either way.
				try{
					manager.createAccount(imuser, password);
				}catch(Exception ex){
					log.error(ex.getMessage());
				}
				// Stores the full JID: for example, opcode ZHANG with jserver h gives zhang@h.
				stUpdate.setString(1, imuser+"@"+jserver);
				stUpdate.setString(2, password);
				stUpdate.setObject(3, personid);
				stUpdate.executeUpdate();
			}
			rs.close();
		}catch(Exception ex){
			log.error(ex.getMessage());
		}finally{
			try{stUpdate.close();}catch(Exception e){}
			try{stQuery.close();}catch(Exception e){}
		}
	}
	
	public void addAllRoster(String jserver){
		Connection con = null;
		Statement stImuser = null;
		Statement stRoster = null;
		try{
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);
			stImuser = con.createStatement();
			stRoster = con.createStatement();
			ResultSet rsImuser = stImuser.executeQuery("select imuser,impsw from sys_person where imuser is not null and personstatus in (1,2)");
			while(rsImuser.next()){
				XMPPConnection xmppcon = null;
		        String imuser = rsImuser.getString("imuser");
		        String impsw = rsImuser.getString("impsw");
		        // The stored imuser holds the full JID, so only the part before "@" is used as the
		        // login name.
		        String str[] = imuser.split("@");
				try{
					xmppcon=new XMPPConnection(jserver,5222); 
					xmppcon.login(str[0],impsw);
					// A JobPresenceListener receives every Presence packet on this connection
					// while the roster is being edited.
					JobPresenceListener presenceLis = new JobPresenceListener(xmppcon);
					xmppcon.addPacketListener(presenceLis, new PacketTypeFilter(Presence.class));  
	
					Roster roster = xmppcon.getRoster();
					
					MessageEngine engine = MessageEngineFactory.newInstance(MessageEngine.MSGTYPE_JABBER);
					// The server contact's name comes from the Jabber engine's JID property and is
					// placed in the "Firends" group; a failure to add it is logged and the roster
					// work continues.
					String jid = engine.getEngineConfig().getProperty("JID");
					
					try{
						roster.createEntry(jid+"@"+jserver, "服务器", new String[]{"Firends"});
					}catch(Exception ex){
						log.error(ex.getMessage());
					}
					
					// The same stRoster statement reruns the same query for each user, and each
					// rsRoster is closed before moving on to the next user.
					ResultSet rsRoster = stRoster.executeQuery("select deptname,personname,imuser from sys_person where imuser is not null and personstatus in (1,2)");
					while(rsRoster.next()){
						String deptname = rsRoster.getString("deptname");
						String rosterid = rsRoster.getString("imuser");
						String personname = rsRoster.getString("personname");
						// A person with no department goes into the default friends group.
						if(deptname==null)
							deptname = "我的好友";
						
						// Skips the user's own entry by comparing full JIDs, ignoring case.
						if(imuser.equalsIgnoreCase(rosterid))
							continue;
						
						// Groups are created on demand, so each department name gives one roster
						// group.
						if(roster.getGroup(deptname)==null)
							roster.createGroup(deptname);
						// Existing contacts only get their display name refreshed; their groups
						// are left unchanged.
						RosterEntry entry = roster.getEntry(rosterid);
						if(entry==null)
							roster.createEntry(rosterid, personname, new String[]{deptname});
						else{
							entry.setName(personname);
						}
					}
					rsRoster.close();
				}catch(Exception ex){
					log.error(ex.getMessage(),ex);
				}finally{
					// Each user's connection is closed here whether or not its roster work failed,
					// and the catch above keeps one bad login from stopping the loop.
					try{xmppcon.close();}catch(Exception e){log.error(e.getMessage());}
				}
			}
			rsImuser.close();
			con.commit();
		}catch(Exception ex){
			log.error(ex.getMessage());
			try{
				con.rollback();
			}catch(Exception e){
				log.error(ex.getMessage());
			}
		}finally{
			try{stImuser.close();}catch(Exception e){log.error(e.getMessage());}
			try{stRoster.close();}catch(Exception e){log.error(e.getMessage());}
			try{con.close();}catch(Exception e){log.error(e.getMessage());}
		}
	}

	/**
	 * Draws 130 random bits from SecureRandom and writes them in base 32, which gives a password
	 * of up to 26 characters.
	 */
	private static String newPassword(){
		return new BigInteger(130, RANDOM).toString(32);
	}

	/**
	 * impDefId is only stored and exposed here; run never reads it.
	 */
	public int getImpDefId(){
	    return impDefId;
	}
	
	public void setImpDefId(int impDefId){
	    this.impDefId = impDefId;
	}
}
