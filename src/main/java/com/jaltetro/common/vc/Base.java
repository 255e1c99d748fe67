package com.jaltetro.common.vc;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class Base implements Serializable {

	private static final long serialVersionUID = -827318757268744168L;
	
	public static final String TABLE_NAME = "table_name";
	
    private String mTableName;
    
    public Base(String tableName){
    	mTableName=tableName;
    }
    
    public String getTableName(){
    	return mTableName;
    }

    public abstract JSONObject toJsonObj();
}
