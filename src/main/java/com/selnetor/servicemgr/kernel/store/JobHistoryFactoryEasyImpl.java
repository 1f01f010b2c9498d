/*
 * The default factory: each call returns a new JobHistoryEasyImpl on his.txt, which empties that
 * file.
 */
package com.selnetor.servicemgr.kernel.store;

public class JobHistoryFactoryEasyImpl extends JobHistoryFactory {
    
    public JobHistory newInstance(){
        JobHistoryEasyImpl his = new JobHistoryEasyImpl("his.txt");
        return his;
    }
    
}
