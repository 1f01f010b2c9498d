/*
 * Each call returns a new JobHistoryCastorImpl that appends XML to his.xml.
 */
package com.selnetor.servicemgr.kernel.store;

public class JobHistoryFactoryCastorImpl extends JobHistoryFactory {

    public JobHistory newInstance(){
        JobHistory h = new JobHistoryCastorImpl();
        return h;
    }
}
