/*
 * Names the four comic lists that ListMgrImpl keeps, each with a type name and a UI display name
 * taken from the string constants below. ListMgrImpl derives database storage IDs from ordinal(),
 * so the order of the constants matters.
 */
package com.zenbedor.mod.list;

public enum ListType {
    LIST_RESTORE {
        @Override
        public String getTypeName() {
            return LIST_NAME_RESTORE;
        }

        @Override
        public String getTypeShowName() {
            return LIST_NAME_RESTORE;
        }

    },
    LIST_RECENT {
        // For this constant the type name and the display name differ: getTypeShowName gives the
        // history label.
        @Override
        public String getTypeName() {
            return LIST_NAME_RESTORE;
        }

        @Override
        public String getTypeShowName() {
            return LIST_NAME_HISTORY;
        }

    },
    LIST_DOWNLOAD {
        @Override
        public String getTypeName() {
            return LIST_NAME_DOWNLOAD;
        }

        @Override
        public String getTypeShowName() {
            return LIST_NAME_DOWNLOAD;
        }

    },
    LIST_SCORE {
        @Override
        public String getTypeName() {
            return LIST_NAME_DOWNLOAD;
        }

        @Override
        public String getTypeShowName() {
            return LIST_NAME_SCORE;
        }

    };

    /***
     * 列表类型的名字
     */
    public abstract String getTypeName();

    /***
     * UI显示的名字
     */
    public abstract String getTypeShowName();

    public static final String LIST_NAME_RESTORE = "我的收藏";
    public static final String LIST_NAME_HISTORY = "历史记录";
    public static final String LIST_NAME_DOWNLOAD = "我的下载";
    public static final String LIST_NAME_SCORE = "我的打分";
}
