package com.jaltetro.common.vc;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo extends Base implements Cloneable{

	private static final long serialVersionUID = 4087132114439253388L;
	
	private final String mPkgName;
	private boolean isEnable=true;
	
    public AppInfo(String md5PN) {
		super("AppInfo");
		mPkgName=md5PN;
	}
    
    public boolean isEnable(){
    	return isEnable;
    }
    public void setEnable(boolean isEnable){
    	this.isEnable=isEnable;
    }
    public String getmPkgName(){
    	return mPkgName;
    }
	
    
	@Override
	public String toString() {
		return String.format("mPkgName[%s],isEnable[%s]",mPkgName,isEnable);
	}
	
	@Override
	public Object clone() {
		Object obj = null;  
        try {  
            obj = super.clone();  
        } catch (CloneNotSupportedException e) {  
            e.printStackTrace();  
        }  
  
        return obj;
	}

	public final static String TABLE_NAME_APPINFO="AppInfo";
    public final static String APP_PKG_NAME="app_pkg_name";
    public final static String APP_STATUS="app_status";

	@Override
	public JSONObject toJsonObj() {
		
		final String table_name = TABLE_NAME_APPINFO;
		
		JSONObject jsobj = null;
		try {
			jsobj = new JSONObject();
			jsobj.put(Base.TABLE_NAME, table_name);
			jsobj.put(APP_PKG_NAME, this.mPkgName);
			jsobj.put(APP_STATUS, isEnable);
		} catch (JSONException e) {
			Log.e("User to json error", e);
			jsobj = null;
		}
		return jsobj;
	}
    
    public static AppInfo parseJson2AppInfo(final JSONObject jsobj){

    	final String pkgname = jsobj.optString(APP_PKG_NAME);
    	final boolean status = jsobj.optBoolean(APP_STATUS, true);
    	
    	final AppInfo u = new AppInfo(pkgname);
    	u.setEnable(status);
    	return u;
    }
    
    @Override
    public boolean equals(Object object) {
		boolean isEqual = false;
		if(object != null){
			if(this == object){
				isEqual = true;
			}else if(object instanceof AppInfo){
				final AppInfo u = (AppInfo)object;
				if(this.mPkgName==null){
					
				}else if(this.mPkgName.equals(u.getmPkgName())){
					isEqual = true;
				}
			}
		}
		return isEqual;
	}
    
	@Override
	public int hashCode() {
		return mPkgName.hashCode();
	}
}
