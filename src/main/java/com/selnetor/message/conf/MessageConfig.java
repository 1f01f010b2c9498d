/*
 * Loads the message configuration from XML with Castor, unmarshalling it into arrays of engine
 * configs and service configs as described by a mapping file on the classpath. The URL, file-name
 * and File overloads each open a stream and pass it to the InputStream overload, which does the
 * unmarshalling. The lookup methods then search those arrays one entry at a time: engines by
 * message type, and services by service id or by dictate.
 */
package com.selnetor.message.conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

public class MessageConfig{
    /**
     * Classpath path of the Castor mapping that tells the unmarshaller how XML elements map onto
     * these classes; it is public and not final, so it can be reassigned before load is called.
     */
    public static String ON_LINE_MESSAGE_MAPPING = "/com/selnetor/message/conf/msg-conf-mapping.xml";
	
	private EngineConfig[] engineConfs;
	
	private com.selnetor.message.conf.ServiceConfig[] svcConfs;

	
	public com.selnetor.message.conf.ServiceConfig[] getSvcConfs() {
        return svcConfs;
    }

    public void setSvcConfs(com.selnetor.message.conf.ServiceConfig[] svcConfs) {
        this.svcConfs = svcConfs;
    }

    /**
	 * 从URL加载消息配置
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static MessageConfig load(URL url) throws Exception{
		InputStream is = url.openStream();
		return load(is);
	}
	
	
	public static MessageConfig load(String filename) throws Exception{
        File file = new File(filename);
        return load(file);
	}
	
	public static MessageConfig load(File file) throws Exception{
        InputStream is = new FileInputStream(file);
	    return load(is);
	}
	
	/**
	 * Builds a fresh Mapping from the bundled resource on every call, then unmarshals the stream's
	 * XML; the cast assumes the mapping's root class is MessageConfig.
	 */
	public static MessageConfig load(InputStream in) throws Exception{
		Mapping map = new Mapping();
        map.loadMapping(MessageConfig.class.getResource(ON_LINE_MESSAGE_MAPPING));
        Unmarshaller unmarshaller = new Unmarshaller(map);
        InputSource is = new InputSource(in);
        MessageConfig config = (MessageConfig) unmarshaller.unmarshal(is);
        return config;
	}

	
	public EngineConfig[] getEngineConfs()
    {
        return engineConfs;
    }


    public void setEngineConfs(EngineConfig[] engineConfs)
    {
        this.engineConfs = engineConfs;
    }


    /**
     * Returns the first engine whose msgtype equals the argument, or null when none match or no
     * engines were loaded.
     */
    public EngineConfig getEngineConfig(int msgtype){
	    if(engineConfs == null)
	        return null;
        for(int i = 0 ; i < engineConfs.length; i ++){
            EngineConfig config = engineConfs[i];
            if(config.getMsgtype()==msgtype)
                return config;
        }
        return null;
	}

	/**
	 * Compares svcid exactly, so case matters; the first match wins and null is returned when
	 * nothing matches.
	 */
	public com.selnetor.message.conf.ServiceConfig getServiceConfigBySvcid(String svcid){
	    if(this.svcConfs == null)
	        return null;
	    
        for(int i = 0 ; i < svcConfs.length; i ++){
            ServiceConfig config = svcConfs[i];
            if(config.getSvcid().equals(svcid))
                return config;
        }
        return null;
	}
	
    /**
     * Calls equalsIgnoreCase on the argument, so a service with a null dictate never matches,
     * while "Help" finds a service configured with "HELP".
     */
    public com.selnetor.message.conf.ServiceConfig getServiceConfigByDictate(String dictate){
        if(this.svcConfs == null)
            return null;
        
        for(int i = 0 ; i < svcConfs.length; i ++){
            ServiceConfig config = svcConfs[i];
            if(dictate.equalsIgnoreCase(config.getDictate()))
                return config;
        }
        return null;
    }

    
	/**
	 * Loads a configuration from a fixed local path and prints the resulting object, printing the
	 * stack trace if loading fails.
	 */
	public static void main(String[] args) {
		try{
		    MessageConfig conf = MessageConfig.load("C:\\acme\\acmeapp.jabber\\acmeapp\\WEB-INF\\conf\\online-msg.xml");
			System.out.println(conf);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	
}
