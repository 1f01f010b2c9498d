package com.selnetor.metadata.toolbar;

import javax.servlet.http.HttpSession;

public interface ButtonContentBase{

	/**
	 * the button is displayed or not for the ctx[login person]
	 *
	 */
	public boolean displayed(HttpSession session) ;
	/**
	 * return the target window of the button
	 *
	 */
	public String retTarget() ;
	/**
	 * return the message id of the button text
	 *
	 */
	public String retText();
	/**
	 *
	 *return the iconCls for css instance. Like :iconCls:'alertIcon'
	 */
	public String retIconcls() ;
	/**
	 * return the tooltip for the button
	 * @return
	 */
	public String retTooltip();
	
	public String retShortCutKey();
	
 	public void setToolbutton(ToolButton toolButton);
}
