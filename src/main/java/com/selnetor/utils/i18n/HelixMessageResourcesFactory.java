/*
 * Gives Struts one HelixMessageResources per factory instance, created on the first
 * createResources call under double-checked locking; later calls return that same object whatever
 * config they pass.
 */
package com.selnetor.utils.i18n;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.MessageResourcesFactory;

public class HelixMessageResourcesFactory extends MessageResourcesFactory{

	 private MessageResources messageResources = null;

	public HelixMessageResourcesFactory() {
		super();

	}

	 public MessageResources createResources(String config) {
	        if (messageResources == null) {

	            synchronized (this) {
	                if (messageResources == null) {

	                    messageResources =
	                        new HelixMessageResources(this, config,returnNull);

	                }

	            }

	        }

	        return (messageResources);

	    }

}
