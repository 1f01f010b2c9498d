/*
 * Wraps a ToolButton and hands its display questions to a content object. The object's class is
 * chosen by the button's toolbar type through contentClassMap and is loaded by reflection with the
 * context class loader. It is built on the first call and reused for later calls on the same
 * adapter. Each delegating method logs failures and rethrows them as RuntimeException. retText
 * joins the message text with a shortcut-key label taken from a dictionary.
 */
package com.selnetor.metadata.toolbar;

import com.selnetor.metadata.Message;
import com.selnetor.metadata.OperatorPool;
import com.selnetor.utils.Const;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * @description 按钮适配器，主要是map a class to a unique instance
 * 
 */
public class ButtonAdapter {
    private static Log log = LogFactory.getLog(ButtonAdapter.class.getName());
    
    /**
     * Built on demand by newInstance and cached; each adapter made by create starts with none.
     */
    private ButtonContentBase instance;
    private ToolButton button;

    private ButtonAdapter(ToolButton tb) {
		this.button = tb;
	}

	/**
	 * On the first call, the button type selects a class name, a no-argument instance is created,
	 * and the button is handed to it before it is cached; later calls return the cached object.
	 */
	private ButtonContentBase newInstance() throws Exception {
		if (instance == null) {
			synchronized (this) {
				if (instance == null) {
					String className = mappingClass(button.getToolbartype());
					instance = (ButtonContentBase) (Thread.currentThread()
							.getContextClassLoader().loadClass(className).newInstance());

					instance.setToolbutton(this.button);
				}
			}
		}
		
		return instance;
	}

    /**
     * Maps toolbar type keys to content class names; the map is public and static, so any entry
     * added to it applies to every adapter.
     */
    public static Map contentClassMap = new HashMap();

    static {
        contentClassMap.put("text", "com.selnetor.metadata.toolbar.impl.TextButtonContent");
        contentClassMap.put("module", "com.selnetor.metadata.toolbar.impl.ModuleButtonContent");
    }

    private String mappingClass(String type) {
        // Returns null for a type with no entry.
        return (String) contentClassMap.get(type);
    }

    public boolean displayed(HttpSession session) {
        boolean result = false;

        try {
        	ButtonContentBase c = newInstance();
            result = c.displayed(session);
        } catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
        }

        return result;
    }

    public String retTarget() {
        String result = new String("");

        try {
            result = newInstance().retTarget();
        } catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
        }

        return result;
    }

    public String retText(HttpSession session) {
    	StringBuffer value = new StringBuffer();
        String result = new String("");

        try {
            String msgId = newInstance().retText();
            
        	Message msg = new Message(msgId);
			result = msg.retMsg(session);

            // A missing message becomes an empty string so the label can still be built.
            result = (result == null ? "" : result);
            value.append(result);
            
            // Uses the same cached content object and is already mapped from null to empty, so
            // only a non-empty key triggers the dictionary lookup.
            String shortCutKey = retShortCutKey();
            
            if(!"".equals(shortCutKey)){              			
        		// Translates the shortcut code to display text; for example, text Save with a
        		// dictionary value Ctrl+S yields Save(Ctrl+S).
        		Map map = OperatorPool.retDtDictionary(Const.DT_SHORT_CUT_KEY,null);
    			
        		String temp = (String)map.get(shortCutKey);
        		// A code whose dictionary entry is missing or empty leaves the label without
        		// parentheses.
        		if(null != temp && !"".equals(temp)){
	            	value.append("(");
	        		value.append(temp);
		            value.append(")");
	            }
            }
        } catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
        }

        return value.toString();
    }

    /**
     * Like retShortCutKey and retIconcls, turns a null from the content object into an empty
     * string.
     */
    public String retTooltip() {
    	String result = new String("");
    	try {
    		result = newInstance().retTooltip();
    	} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
        }
    	
		return result != null ? result : "";
	}
    
    public String retShortCutKey() {
    	String result = new String("");
    	try {
    		result = newInstance().retShortCutKey();
    	} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
        }
    	
		return result != null? result : "";
	}
    
    public String retIconcls(){
    	String result = new String("");
    	try {
    		result = newInstance().retIconcls();
    	} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
        }
    	
		return result != null? result : "";    	
    }
    
	/**
	 * Each call makes a new adapter with no cached content, so an adapter that callers keep loads
	 * its class only once.
	 */
	public static ButtonAdapter create(ToolButton tb) {
		return new ButtonAdapter(tb);
	}
	
}
