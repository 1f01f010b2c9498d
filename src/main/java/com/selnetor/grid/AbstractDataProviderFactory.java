package com.selnetor.grid;

import java.util.Map;

public abstract class AbstractDataProviderFactory {
    public abstract IDataProvider createDataProvider(String gridcode);
    public abstract IDataProvider genJsonDataByQueryCode(String gridcode,Map param,String account_id);
}
