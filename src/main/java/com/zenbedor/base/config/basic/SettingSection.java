/*
 * Holds one named section of settings as a map of SettingItem entries keyed by lowercased item
 * name, linked back to its owning BaseConfig. The map is created lazily by the first add, so
 * items() returns null until then and isEmpty treats that null map as empty. New items are created
 * only through add, which reuses an existing entry for the same name regardless of case.
 * SettingItem.toString renders one item as optional "#" comment lines followed by a "key  =
 * value" line.
 */
package com.zenbedor.base.config.basic;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingSection {
    private final BaseConfig mConfig;
    private Map<String, SettingItem> mItems = null;
    private String mName;

    /**
     * The constructor stores the name exactly as given, while setName lowercases a non-empty one.
     */
    public SettingSection(BaseConfig config,String name) {
        this.mConfig = config;
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setName(String sectionName) {
        if(!TextUtils.isEmpty(sectionName))
            this.mName = sectionName.toLowerCase();
        else
            this.mName = sectionName;
    }
    public BaseConfig getConfig() {
        return mConfig;
    }
    public Map<String, SettingItem> items(){
        return mItems;
    }

    public boolean isEmpty(){
        if (mItems != null)
            return mItems.isEmpty();
        return true;
    }

    /**
     * Lookup lowercases the argument to match the keys add writes, so get("Port") finds an item
     * added as "PORT". The empty check runs first, so a null name returns null while the map is
     * empty but throws NullPointerException once it has entries.
     */
    public SettingItem get(String sectionName) {
        if (mItems == null || mItems.size() <= 0)
            return null;
        return mItems.get(sectionName.toLowerCase());
    }

    public SettingItem remove(String itemName){
        if (mItems == null || mItems.size() <= 0)
            return null;
        return mItems.remove(itemName.toLowerCase());
    }

    /**
     * A repeated name returns the existing item rather than replacing it: add("Port") then
     * add("PORT") give the same object, and the item's own name is stored lowercase.
     */
    public SettingItem add(String itemName) {
        SettingItem result = null;
        if (mItems != null)
            result = mItems.get(itemName.toLowerCase());
        else
            mItems = new HashMap<>();
        if(result == null) {
            result = new SettingItem(this, itemName.toLowerCase());
            mItems.put(itemName.toLowerCase(), result);
        }
        return result;
    }

    final static class SettingItem {
        private final SettingSection mGroup;
        private String mKeyName;
        private String mStrValue;
        private String mComment;

        private SettingItem(SettingSection group, String name) {
            this.mGroup = group;
            this.mKeyName = name;
            this.mStrValue = null;
            this.mComment = null;
        }

        public SettingSection getGroup() {
            return mGroup;
        }

        public String getName() {
            return mKeyName;
        }

        public void setName(String keyName) {
            if (!TextUtils.isEmpty(keyName))
                this.mKeyName = keyName.toLowerCase();
            else
                this.mKeyName = keyName;
        }
        public String getValue() {
            return mStrValue;
        }

        public void setValue(String value) {
            this.mStrValue = value;
        }
        public void setComment(String comment) {
            mComment = comment;
        }
        public String getComment() {
            return mComment;
        }
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            if (!TextUtils.isEmpty(mComment)) {
                // Each comment line becomes a "#"-prefixed line
                String[] comments = mComment.split("\\n|\\r\\n");
                // A comment "a\nb" produces "#a\r\n#b\r\n". Both "\n" and "\r\n" split lines, but
                // a lone "\r" does not.
                for (int index = 0; index < comments.length; index ++) {
                    sb.append("#");
                    sb.append(comments[index]);
                    sb.append("\r\n");
                }
            }

            sb.append(mKeyName);
            sb.append("  =  ");
            // An empty or null value leaves the line ending at "key  =  ", and no line break
            // follows the value line.
            if (!TextUtils.isEmpty(mStrValue))
                sb.append(mStrValue);

            return sb.toString();
        }
    }
}
