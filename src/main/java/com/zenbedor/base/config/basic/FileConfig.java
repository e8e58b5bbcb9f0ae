/*
 * Holds an INI-style configuration in memory as a map from group name to SettingSection. load
 * fills that map from a UTF-8 stream; the write, delete and rename methods change it; save writes
 * it to a stream, and flush writes it to an existing file. Changes made through the write, delete
 * and rename methods set a dirty flag, and flush writes only while that flag is set. The map is
 * created lazily on the first write or loaded group, so readers first test it for null or empty.
 * save writes an optional name header followed by bracketed groups, and load parses that same
 * shape back.
 */
package com.zenbedor.base.config.basic;

import com.zenbedor.base.log.LogMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 基础配置文件读写类，除flush外所有方法只操作内存，不操作硬盘上的文件
 */
public class FileConfig extends BaseConfig {
    private static final String TAG = "BaseConfig";

    /**
     * Set by write, delete and rename calls that change the map and cleared only by a successful
     * flush; load, setAppName and setVendorName leave it alone, so after a plain load flush writes
     * nothing.
     */
    private boolean mDirty = false;

    /**
     * Stays null until writeString or addGroup creates it; keys are group names exactly as given,
     * and HashMap gives save no fixed group order.
     */
    private Map<String,SettingSection> mGroups = null;

    public FileConfig() {
        super("fuciyuan for android", "www.vendor.example");
    }
  
    /**
	 * 指定应用程序名称和厂商名称构造
	 */
    public FileConfig(String appName,String vendorName) {
    	super(appName,vendorName);
    }
    /**
     * 检查指定分组是否存在
     * @param  group 指定分组名称
     * @return 如果存在则返回true，否则返回false
     */
    public final boolean hasGroup(final String group) {
        // A map that was never created counts as having no groups; the name must match the key
        // exactly.
        return mGroups != null ? mGroups.containsKey(group) : false;
    }

    /**
     * 检测指定分组下指定项目是否存在
     * @param  group 指定分组名称，如果为<code>null</code>则搜寻所有分组
     * @param  item 指定项目名称
     * @return 如果存在则返回true，否则返回false
     */
    public final boolean hasItem(final String group,final String item) {
        if (mGroups == null || mGroups.size() == 0)
            return false;
        // With a group, only that section is searched; with null, every section is tried and the
        // first hit returns true.
        if (group != null) {
            SettingSection s = mGroups.get(group);
            return (s != null && s.get(item) != null);
        }
        for(SettingSection s : mGroups.values()) {
            if (s.get(item) != null) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * write String value for item in group,will create item if not exist.
     */
    public boolean writeString(String group, String item, String value, String comment){
        SettingSection s = null;
        // When the map is created here, s stays null, so a new section is always made for the
        // group.
        if (mGroups == null) {
            mGroups = Collections.synchronizedMap(new HashMap<String,SettingSection>());
        } else {
            s = mGroups.get(group);
        }
        
        if (s == null) {
            s = new SettingSection(this, group);
            mGroups.put(group, s);
        }
        
        // The value and the comment are both set on every call; the three-argument writeString in
        // the base class arrives here with a null comment, which is passed on to setComment.
        SettingSection.SettingItem si = s.add(item);
        si.setValue(value);
        si.setComment(comment);
        // Marks the config dirty and returns true even when the stored value does not change.
        mDirty = true;
        return true;
    }
    
    /**
     * 添加分组，如果已经存在该分组则不进行任何操作
     * @param group 分组名称
     * @return 添加或获取到的分组对象
     */
    private SettingSection addGroup(String group) {
        // Used by load, so a group header that appears twice resolves to the same section and its
        // items are merged.
        SettingSection s = null;
        if (mGroups == null) {
            mGroups = Collections.synchronizedMap(new HashMap<String,SettingSection>());
        } else {
            s = mGroups.get(group);
        }
        
        if (s == null) {
            s = new SettingSection(this, group);
            mGroups.put(group, s);
        }       
        return s;
    }

    /**
     * read String value for item in group.
     * <b>note:</b>
     * <br>returns defaultValue if the group or item does not exist or the item has no value.
     */
    public final String readString(String group, String item, String defaultValue) {
        // Each missing level (map, group, item) returns the default, and so does an item whose
        // value is null, which lets readInt, readLong and the others fall back too.
        if (mGroups == null || mGroups.size() == 0)
            return defaultValue;
        
        SettingSection s = mGroups.get(group);
        if (s == null)
            return defaultValue;

        SettingSection.SettingItem si = s.get(item);
        if (si == null)
            return defaultValue;

        return si.getValue() != null ? si.getValue() : defaultValue;
    }

    /**
	 * delete item in group
	 * @param group group name
	 * @param item  item name
	 * @param deleteEmptyGroup if true and the group is empty after deleted then delete group
	 */
    public final boolean deleteItem(String group, String item,boolean deleteEmptyGroup) {
        // Nothing to delete still counts as success; dirty is set only when something was actually
        // removed.
        if (mGroups == null || mGroups.size() == 0)
            return true;

        SettingSection s = mGroups.get(group);
        if (s == null)
            return true;
            
        if (s.remove(item) != null)
            mDirty = true;
        
        // The empty check runs even when the item was not found, so an already-empty group is
        // removed too when deleteEmptyGroup is true.
        if (s.isEmpty() && deleteEmptyGroup) {
            mGroups.remove(group);
            mDirty = true;

        }
        return true;
    }
    
    /**
	 * delete all item of group
	 */
    public final boolean deleteGroup(String group) {
        if (mGroups != null && mGroups.size() > 0) {
            if(mGroups.remove(group) != null) {
                mDirty = true;
            }
            
        }
        return true;
    }
    
    public final boolean deleteAll() {
        // Clears the existing map rather than dropping it, so later writes reuse the same
        // synchronized map.
        if (mGroups != null && mGroups.size() > 0) {
            mGroups.clear();
            mDirty = true;
        }
        return true;
    }
    
    /**
     * 保存到文件，文件必须已存在
     * @param fileName 文件路径
     * @return 如果保存成功则为true，否则为false
     */
    public final boolean flush(String fileName) {
        // A false result here means nothing has changed since the last flush, not an error.
        if (!mDirty) {
            return false;
        }

        if (fileName == null || fileName.length() == 0) {
            return false;
        }
        
        FileOutputStream foutput = null;
        try {
            File fd = new File(fileName);
            // flush never creates a file: the path must already name an existing regular file.
            if (!fd.isFile() || !fd.exists())
                return false;
            
            // Opening the stream truncates the file, and dirty is cleared only after save reports
            // success.
            foutput = new FileOutputStream(fileName);
            boolean bOK = save(foutput);
            if(bOK) mDirty = false;
            
            return bOK;
        } catch (FileNotFoundException e) {
            return false;
        } finally {
            // On its main path save closes the stream through its writers; this close covers the
            // paths where save returns early without wrapping the stream.
            if (foutput != null) {
                try {
                    foutput.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * 设置分组名，只在内存中修改
     * @param oldName 原分组名
     * @param newName 新分组名
     * @return 是否修改成功
     */
    public final boolean renameGroup(String oldName,String newName) {
        // A rename whose names differ only in letter case returns true with no change, so "Net"
        // renamed to "net" keeps its old name.
        if (oldName != null && newName != null && oldName.equalsIgnoreCase(newName))
            	return true;
        // Fails only when there are no groups at all; a missing oldName in a non-empty map still
        // returns true.
        if (mGroups == null || mGroups.size() == 0)
            return false;
        
        // The lookup uses the old name exactly as stored.
        SettingSection s = mGroups.get(oldName);
        if (s != null) {
            // The section's own name and its map key both change, since save writes the header
            // from the key.
            s.setName(newName);
            // If a group named newName already exists, put replaces that section with the renamed
            // one.
            mGroups.remove(oldName);
            mGroups.put(newName, s);
            mDirty = true;
        }
        
        return true;
    }
    
    public boolean renameItem(String group,String oldName,String newName) {
    	// The same-name shortcut applies only when group is non-null; unlike renameGroup, a
    	// missing group or item gives false.
    	if (group != null && oldName != null && oldName.equalsIgnoreCase(newName))
        	return true;
        if (mGroups == null || mGroups.size() == 0)
            return false;
        
        SettingSection s = mGroups.get(group);
        if (s != null) {
            SettingSection.SettingItem item = s.get(oldName);
            if(item != null) {
            	item.setName(newName);
            	mDirty = true;
            	return true;
            }
        }
    	return false;
    }
    
    /**
     * 保存到输出流
     * @param stream 输出流
     * @return 如果保存成功则为true，否则为false
     */
    public final synchronized boolean save(OutputStream stream) {
        // Without a map nothing is written, even when the application and vendor names are set.
        if (mGroups == null)
            return false;
        
        final String seperator = "#############################################";
        OutputStreamWriter output;
        try {
            output = new OutputStreamWriter(stream, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        PrintWriter pw = new PrintWriter(output);
        try {
            if (getAppName() != null || getVendorName() != null) {
                pw.println(seperator);
                // A blank framed line: '#', 43 spaces and '#', the same 45 characters as the
                // separator.
                pw.println("#" + seperator.substring(1, seperator.length() - 1).replace("#", " ") + "#");

                StringBuilder str = new StringBuilder();
                str.append("Application: ");
                if (getAppName() != null) str.append(getAppName());
                
                // The offset is used to pad the line out to the separator's width. For example
                // "Application: abc" is 16 characters, so the padding runs from index 24 to 44,
                // giving 20 spaces. A text longer than 36 characters gets no padding.
                int offset = str.length();
                
                // The prefix is '#' and seven spaces, so the text starts at column 8, which is why
                // 8 is added to the offset on the next line.
                pw.print("#" + "#######".replace("#", " ") + str.toString());
                // Capping the start at 44 keeps it no greater than the end index, so an over-long
                // text produces an empty pad and just the closing '#'.
                pw.print(seperator.substring(Math.min(8 + offset, seperator.length() - 1), seperator.length() - 1).replace("#", " ") + "#");
                pw.println();

                str.setLength(0);
                str.append("Vendor: ");
                if (getVendorName() != null) str.append(getVendorName());
                
                offset = str.length();
                
                pw.print("#" + "#######".replace("#", " ") + str.toString());
                pw.print(seperator.substring(Math.min(8 + offset, seperator.length() - 1), seperator.length() - 1).replace("#", " ") + "#");
                pw.println();
                
                pw.println("#" + seperator.substring(1, seperator.length() - 1).replace("#", " ") + "#");
                pw.println(seperator);
            }            

            // Each group is written as its bracketed key followed by one item.toString() line per
            // item and a blank line, and empty groups still get a header so that load recreates
            // them.
            Iterator<Entry<String,SettingSection>> iter = mGroups.entrySet().iterator();
            while (iter.hasNext()) {
                @SuppressWarnings("rawtypes")
                Map.Entry entry = (Map.Entry)iter.next();
                
                pw.print("[");
                pw.print(entry.getKey());
                pw.println("]");

                SettingSection s = (SettingSection)entry.getValue();
                if (!s.isEmpty()){
                    Iterator<Entry<String,SettingSection.SettingItem>> it = s.items().entrySet().iterator();
                    while (it.hasNext()) {
                        @SuppressWarnings("rawtypes")
                        Map.Entry entryItem = (Map.Entry)it.next();
                        
                        SettingSection.SettingItem item = (SettingSection.SettingItem)entryItem.getValue();
                        pw.println(item.toString());
                    }
                }
                pw.println();
                pw.flush();
            }
        } catch (Exception e) {
            LogMgr.e(TAG, e);
            return false;
        } finally {
            try {
                pw.close();
            } catch (Exception e) {
                LogMgr.e(TAG, e);
            }
            
            try {
                output.close();
            } catch (Exception e) {
                LogMgr.e(TAG, e);
            }
        }
        return true;
    }
    
    /**
     * 从输入流中读取定义文本
     * @param stream 输入流
     * @return 是否读取成功
     */
    public boolean load(InputStream stream) {
        // Loading adds to whatever groups are already in memory rather than replacing them.
        BufferedReader reader = null;
        String utf8 = "utf-8";
        try {
            reader = new BufferedReader(new InputStreamReader(stream,utf8),2048);
        } catch (Exception e) {
            return false;
        }

        String line = null;
        SettingSection s = null;
        // Gathers '#' comment lines, without their leading '#', joined by CRLF until the next item
        // takes them; group headers, rejected keys and lines without '=' discard them.
        String content = null;
        try {
            while((line =reader.readLine()) != null) {
                line = line.trim();
                // Header names are trimmed inside the brackets, so "[ net ]" becomes "net"; a
                // malformed or empty header clears the current section, so the following items go
                // to "default".
                if(line.startsWith("[")) {
                    // 分组行格式错误时丢弃当前分组和已读注释
                    if (!line.endsWith("]")) {
                        s = null;
                        content = null;
                        continue;
                    }
                    
                    line = line.substring(1,line.length()-1).trim(); 
                    if (line.length() == 0) {
                        s = null;
                        content = null;
                        continue;
                    }
                    
                    s = addGroup(line);
                    content = null;
                    continue;
                }
                
                if(line.startsWith("#")) {
                    // Reads save's name lines: after the key, one more character is skipped and
                    // the text is cut at the first '#'. For example "#       Application: abc
                    // #" gives "abc". Any '#' line containing the key is consumed this way rather
                    // than kept as a comment.
                    String key = "Application:";
                    int offset = -1;
                    if((offset = line.indexOf(key)) != -1) {
                        line  = line.substring(offset +key.length()+1).trim();
                        offset = line.indexOf("#");
                        if(offset !=-1)
                            line = line.substring(0,offset).trim();
                        
                        setAppName(line);
                        continue;
                    }
                    
                    key = "Vendor:";
                    if((offset = line.indexOf(key)) != -1) {
                        line  = line.substring(offset +key.length()+1).trim();
                        offset = line.indexOf("#");
                        if(offset !=-1)
                            line = line.substring(0,offset).trim();
                        
                        setVendorName(line);
                        continue;
                    }
                    
                    // save's separator and frame lines land here as comment text, but the group
                    // header that follows them discards it.
                    if (content == null) {
                        content = line.substring(1);
                    } else {
                        content += "\r\n" + line.substring(1);
                    }
                    continue;
                }

                // Blank lines are skipped without clearing pending comments, so a comment block
                // separated from its item by blank lines still attaches.
                if (line.length() <= 0)
                    continue;

                // Splitting at the first '=' lets values contain further '=' signs.
                int offset = line.indexOf("=");
                if(offset != -1){
                    String key = line.substring(0,offset).trim();
                    String value = line.substring(offset+1).trim();                   

                    // A key needs a leading letter plus at least one more letter, digit,
                    // underscore or dot, so "a1" and "net.port" pass while "a" and "1a" are
                    // rejected.
                    if(!key.matches("^[a-zA-Z]+[\\.\\w]+$")) {
                        content = null;
                        continue;
                    }

                    // Items that appear before any valid group header are collected under
                    // "default".
                    if(s == null)
                        s = addGroup("default");
                    SettingSection.SettingItem item = s.add(key);
                    // An empty value still creates the item but never calls setValue on it.
                    if (value.length() > 0) {
                        // The first '#' in the value starts an inline comment, and any pending
                        // block is placed in front of it. For example "#net" followed by "port =
                        // 80 # http" gives value "80" and comment "net\r\nhttp".
                        offset = value.indexOf("#");
                        if(offset != -1){
                            String comment = value.substring(offset + 1).trim();
                            if (content != null) {
                                comment = content + "\r\n" + comment;
                            }
                            
                            value = value.substring(0,offset).trim();
                            item.setValue(value);
                            item.setComment(comment);
                            
                            content = null;
                            continue;
                        } else {
                            item.setValue(value);
                        }
                    }
                    
                    if (content != null) {
                        item.setComment(content);
                        content = null;
                    }
                } else {
                    LogMgr.w(TAG, "invalid item line: " + line);
                    content = null;
                }
            }
        } catch (IOException e) {
            // A read error returns false, but the groups and items read before it stay in memory.
            goto_clear_input(reader);
            return false;
        }
        
        goto_clear_input(reader);
        return true;
    }

    /**
     * Closing the reader also closes the stream the caller passed to load.
     */
    private void goto_clear_input(BufferedReader reader) {
    	try {
            reader.close();
        } catch (Exception e) {
            LogMgr.e(TAG, e);
        }
    }

    /**
     * 获取组的数量
     * @return 组的数量
     */
    public int getGroupNum(){
    	return (mGroups != null ? mGroups.size() : 0);
    }
}
