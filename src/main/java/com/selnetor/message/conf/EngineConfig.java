/*
 * Holds one message engine's settings: an engine id, the integer message type it serves, and a
 * list of name/value properties that engines read by name through getProperty.
 */
package com.selnetor.message.conf;

public class EngineConfig {
	private java.lang.String engineid;

	private int msgtype;

    private Property[] properties;

	
	public java.lang.String getEngineid() {
		return this.engineid;
	}
	
	public int getMsgtype() {
		return this.msgtype;
	}
	
	public Property[] getProperties()
    {
        return properties;
    }

	public void setEngineid(java.lang.String engineid) {
		this.engineid = engineid;
	}
	
	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

    public void setProperties(Property[] properties)
    {
        this.properties = properties;
    }
    
    /**
     * Scans the properties in order and returns the value of the first one whose name matches,
     * ignoring case, so with duplicate names the earliest entry wins; returns null when nothing
     * matches.
     */
    public String getProperty(String pname){
        for(int i = 0 ; i < properties.length; i ++){
            Property property = properties[i];
            if(property.getPname().equalsIgnoreCase(pname)){
                return property.getPvalue();
            }
        }
        return null;
    }
}
