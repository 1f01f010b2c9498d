/*
 * Saves workflow check data for a web request by passing the session's context, the process type
 * and the filter maps to a new WfCheckBA.
 */
package com.selnetor.wf.wfInterface;

import com.selnetor.ba.SessionContext;
import com.selnetor.wf.WfCheckBA;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class WfCheckBAInterface {

	public void doSave(HttpServletRequest request,String processtype,Map[] wfFilter) {


		// If the session has no such attribute, sctx is null and is passed on unchecked.
		SessionContext sctx = (SessionContext) request.getSession()
				.getAttribute(
						"session_context");

		
		WfCheckBA wfCheckBA = new WfCheckBA();
		
		wfCheckBA.doSave(sctx, processtype, wfFilter);

	}

	
	
}
