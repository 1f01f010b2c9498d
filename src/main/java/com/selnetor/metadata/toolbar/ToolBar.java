/*
 * Holds the array of ToolButton definitions that make up a toolbar, stored and returned as given.
 */
package com.selnetor.metadata.toolbar;

import com.selnetor.metadata.MDObject;

/**
 * @description 工具条
 * 
 */
public class ToolBar extends MDObject {
   
    private ToolButton[] toolButtons;
    
    public ToolButton [] getToolButtons(){
    	return toolButtons;
    }

    public void setToolButtons(ToolButton [] toolButtons){
    	 this.toolButtons = toolButtons;
     }
}
