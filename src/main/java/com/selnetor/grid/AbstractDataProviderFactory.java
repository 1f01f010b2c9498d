/*
 * Abstract factory that returns an IDataProvider, either from a grid code or from a query code
 * together with its parameters and a database name.
 */
package com.selnetor.grid;

import java.util.Map;

public abstract class AbstractDataProviderFactory {
    public abstract IDataProvider createDataProvider(String gridcode);
    public abstract IDataProvider genJsonDataByQueryCode(String querycode,Map param,String dbname);
}
