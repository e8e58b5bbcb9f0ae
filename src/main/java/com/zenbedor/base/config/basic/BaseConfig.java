package com.zenbedor.base.config.basic;

import com.zenbedor.base.utils.StringUtils;

import java.io.OutputStream;

/**
 * 配置文件基类
 * 提供readXXX/writeXXX接口
 */
public abstract class BaseConfig {

    private String mAppName;
    private String mVendorName;

	
	public BaseConfig(String appName, String vendorName) {
        mAppName = appName;
        mVendorName = vendorName;
	}
	
    /**
     * check specified group is exists or not
     * @param group group name
     * @return true if exist,false otherwise.
     */
    public abstract boolean hasGroup(final String group);

    /**
     * check specified item is exists or not,will search specified group if group is not null else search all groups.
     * @param group group name
     * @param item item name
     * @return true if exist,false otherwise.
     */
    public abstract boolean hasItem(final String group, final String item);
 
    /**
     * write String value for item in group,will create item if not exist.
     * @param group group name,NonNull
     * @param item item name,NonNull
     * @param value setting value，maybe null
     * @param comment add item's comment for setting value
     * @return true for success,false otherwise.
     */
    public abstract boolean writeString(String group, String item, String value, String comment);
    
    /**
     * write String value for item in group
     * @param group group name,NonNull
     * @param item item name,NonNull
     * @param value setting value，maybe null
     * @return true for success,false otherwise.
     */
    public boolean writeString(String group, String item, String value) {
        // A null comment is passed, so the item keeps no comment text from this call.
        return writeString(group, item, value, null);
    }

    /**
     * read String value for item in group.
     * @param group group name
     * @param item item name
     * @param defaultValue default value to return if failed.
     * @return if read failed then return default value,otherwise return setting value.
     */
    public abstract String readString(String group, String item, String defaultValue);

    /**
     * read int value for item in group
     * @param group group name
     * @param item item name
     * @param defaultValue default value to return if failed.
     * @return if read failed then return default value,otherwise return setting value.
     */
    public int readInt(String group, String item, int defaultValue) {
        // A stored null value reads back as missing, so the default is returned without parsing.
        String strValue = readString(group, item, null);
        if (strValue == null)
            return defaultValue;
        // Leading and trailing blanks are trimmed first, so a value written as " 42 " still parses
        // as 42.
        return StringUtils.String2Int(strValue.trim(), defaultValue);
    }

    /**
     * read float value for item in group
     * @param group group name
     * @param item item name
     * @param defaultValue default value to return if failed.
     * @return if read failed then return default value,otherwise return setting value.
     */
    public float readFloat(String group, String item, float defaultValue) {
        String strValue = readString(group, item, null);
        if (strValue == null)
            return defaultValue;
        
        // Trimming matters because Float.parseFloat rejects inner blanks, and a value copied from
        // a line like "x = 1.5 " must still parse.
        strValue = strValue.trim();
        try {
            // Anything that fails to parse, such as "abc" or an empty string, yields the default
            // rather than an exception.
            return Float.parseFloat(strValue);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * read long value for item in group
     * @param group group name
     * @param item item name
     * @param defaultValue default value to return if failed.
     * @return if read failed then return default value,otherwise return setting value.
     */
    public long readLong(String group, String item, long defaultValue) {
        String strValue = readString(group, item, null);
        if (strValue == null)
            return defaultValue;
        
        strValue = strValue.trim();
        try {
            // Values outside the long range, or with a decimal point such as "1.0", throw
            // NumberFormatException and fall back to the default.
            return Long.parseLong(strValue);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * write long value for item in group,will create item if not exist.
     * @param group group name
     * @param item item name
     * @param value setting value
     * @param comment add item's comment for setting value
     * @return true if success,false otherwise.
     */
    public boolean writeLong(String group,String item,long value,String comment) {
    	// The value is stored as decimal text, so readLong on the same item gets back the exact
    	// number.
    	return writeString(group, item, String.valueOf(value), comment);
    }
    
    /**
     * write long value for item in group,will create item if not exist.
     * @param group group name,NonNull
     * @param item item name,NonNull
     * @param value setting value
     * @return true if success,false otherwise.
     */
    public boolean writeLong(String group,String item,long value) {
    	// Delegates with a null comment, like the other short write overloads.
    	return writeLong(group, item, value, null);
    }

    /**
     * write float value for item in group,will create item if not exist.
     * @param group group name
     * @param item  item name
     * @param value setting value
     * @param comment add item's comment for setting value
     * @return true if success,false otherwise.
     */
    public boolean writeFloat(String group,String item,float value,String comment) {
    	// String.valueOf(float) may produce forms such as "1.0E10", "NaN" or "Infinity", and
    	// Float.parseFloat accepts all of them on read.
    	return writeString(group, item, String.valueOf(value), comment);
    }
    
    /**
     * write float value for item in group,will create item if not exist.
     * @param group group name
     * @param item  item name
     * @param value setting value
     * @return true if success,false otherwise.
     */
    public boolean writeFloat(String group,String item,float value) {
    	return writeFloat(group, item, value, null);
    }
    /**
     * read boolean value for item in group
     * @param group group name
     * @param item item name
     * @param defaultValue default value to return if failed.
     * @return if read failed then return default value,otherwise return setting value.
     */
    public boolean readBoolean(String group, String item, boolean defaultValue) {
        String strValue = readString(group, item, null);
        if (strValue == null)
            return defaultValue;
        strValue = strValue.trim();
        try {
            // Boolean.parseBoolean never throws; any text other than a case-insensitive "true"
            // reads as false, not as the default.
            return Boolean.parseBoolean(strValue);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
    
    /**
     * write boolean value for item in group,will create item if not exist.
     * @param group group name
     * @param item  item name
     * @param value setting value
     * @param comment add item's comment for setting value
     * @return true if success,false otherwise.
     */
    public boolean writeBoolean(String group,String item,boolean value,String comment) {
    	return writeString(group, item, String.valueOf(value), comment);
    }
    
    /**
     * write boolean value for item in group,will create item if not exist.
     * @param group group name
     * @param item  item name
     * @param value setting value
     * @return true if success,false otherwise.
     */
    public boolean writeBoolean(String group,String item,boolean value) {
    	return writeBoolean(group, item, value, null);
    }
    
	/**
     * delete item in group
     * @param group group name
     * @param item  item name
     * @param deleteEmptyGroup if true and the group is empty after deleted then delete group
     * @return true for success,false otherwise.
     */
    public abstract boolean deleteItem(String group, String item,boolean deleteEmptyGroup);
    
    /**
     * delete all items of group
     * @param group group name
     * @return true for success,false otherwise.
     */
    public abstract boolean deleteGroup(String group);
    
    /**
     * Removes every group, with the same true or false result convention as the other delete
     * methods.
     */
    public abstract boolean deleteAll();
    
    /**
     * 修改分组名称
     * @param oldName 原名称
     * @param newName 新名称
     * @return 是否修改成功
     */
    public abstract boolean renameGroup(String oldName,String newName);
    
    /**
     * 修改某分组下的项目名称
     * @param group 项目所在分组名称
     * @param oldName 原项目名称
     * @param newName 新项目名称
     * @return 是否修改成功
     */
    public abstract boolean renameItem(String group,String oldName,String newName);

    /**
     * save to file
     * @param fileName full file path
     * @return true for success,false otherwise,false will be returned if fileName is null 
     */
    public abstract boolean flush(String fileName);

    /**
     * save to output stream
     * @param stream output stream
     * @return true for success,false otherwise
     */
    public abstract boolean save(OutputStream stream);
    
    /**
     * 获取应用程序名称
     * @return 应用程序名称
     */
    public String getAppName() {
        return mAppName;
    }

    /**
     * 设置应用程序名称
     * @param appName 应用程序名称
     */
    public void setAppName(String appName) {
        mAppName = appName;
    }

    /**
     * 获取所属厂商
     * @return 所属厂商
     */
    public String getVendorName() {
        return mVendorName;
    }

    /**
     * 设置所属厂商
     * @param vendorName 所属厂商
     */
    public void setVendorName(String vendorName) {
        mVendorName = vendorName;
    }
}
