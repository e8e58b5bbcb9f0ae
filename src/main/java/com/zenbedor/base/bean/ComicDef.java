/*
 * Groups the enums for comic category, region and sort order. Each enum maps an int to a constant
 * by ordinal through its own valueOf(int), which falls back to the first constant for out-of-range
 * input; the category and region enums also give each constant a display name through getTypeName.
 */
package com.zenbedor.base.bean;

public class ComicDef
{
	/**
	 * ComicInfoBase stores type.ordinal() and reads it back through valueOf(int), so adding or
	 * reordering constants changes the meaning of saved rows.
	 */
	public enum COMIC_TYPE
	{
		COMIC_TYPE_ALL			//全部
		{
			public String getTypeName()
			{
				return "\u5168\u90e8\u6f2b\u753b";
			}
		},
		COMIC_TYPE_AIQING		//爱情
		{
			public String getTypeName()
			{
				return "\u5c11\u5973\u7231\u60c5";
			}
		},
		COMIC_TYPE_REXUE		//热血
		{
			public String getTypeName()
			{
				return "\u5c11\u5e74\u70ed\u8840";
			}
		},
		COMIC_TYPE_TUILI		//推理
		{
			public String getTypeName()
			{
				return "\u4fa6\u63a2\u63a8\u7406";
			}
		},
		COMIC_TYPE_KONGBU		//恐怖
		{
			public String getTypeName()
			{
				return "\u6050\u6016\u5f02\u7075";
			}
		},
		COMIC_TYPE_WUXIA		//武侠
		{
			public String getTypeName()
			{
				return "\u6b66\u4fa0\u683c\u6597";
			}
		},
		COMIC_TYPE_XIJU		//喜剧
		{
			public String getTypeName()
			{
				return "\u7206\u7b11\u559c\u5267";
			}
		},
		COMIC_TYPE_KEHUAN		//科幻
		{
			public String getTypeName()
			{
				return "\u79d1\u5e7b\u9b54\u5e7b";
			}
		},
		COMIC_TYPE_TIYU		//体育
		{
			public String getTypeName()
			{
				return "\u7ade\u6280\u4f53\u80b2";
			}
		},
		COMIC_TYPE_DANMEI		//耽美
		{
			public String getTypeName()
			{
				return "\u803d\u7f8eBL";
			}
		},
		COMIC_TYPE_QITA        //其他
		{
			public String getTypeName()
			{
				return "\u5176\u5b83";
			}
		},

		/**
		 * Has an empty display name yet is still a valid index: valueOf(11) returns it, while
		 * valueOf(12) falls back to COMIC_TYPE_ALL.
		 */
		COMIC_TYPE_MAX
		{
			public String getTypeName()
			{
				return "";
			}
		},
		;


		//转成string类型
		public abstract String getTypeName();

		//int 转化为该类型
		public static COMIC_TYPE valueOf(int value)
		{
			if (value < 0 || value >= values().length)
			{
				return COMIC_TYPE_ALL;
			}
			return values()[value];
		}
	}

	/**
	 * Same ordinal rule as COMIC_TYPE, used for the area column: six constants, so 0 to 5 map
	 * directly and anything else gives COMIC_AREA_ALL.
	 */
	public enum COMIC_AREA
	{
		COMIC_AREA_ALL			//全部
		{
			public String getTypeName()
			{
				return "\u5168\u90e8";
			}
		},
		COMIC_AREA_INLAND		//内地
		{
			public String getTypeName()
			{
				return "\u5185\u5730";
			}
		},
		COMIC_AREA_JAPAN		//日本
		{
			public String getTypeName()
			{
				return "\u65e5\u672c";
			}
		},
		COMIC_AREA_WESTERN		//欧美
		{
			public String getTypeName()
			{
				return "\u6b27\u7f8e";
			}
		},
		COMIC_AREA_HKTW		//港台
		{
			public String getTypeName()
			{
				return "\u6e2f\u53f0";
			}
		},
		COMIC_AREA_OTHER		//其他
		{
			public String getTypeName()
			{
				return "\u5176\u5b83";
			}
		},
		;

		//转成string类型
		public abstract String getTypeName();

		//int 转化为该类型
		public static COMIC_AREA valueOf(int value)
		{
			if (value < 0 || value >= values().length)
			{
				return COMIC_AREA_ALL;
			}
			return values()[value];
		}
	}

	public enum COMIC_SORT_TYPE
	{
		SORT_NONE,				//不排序
		SORT_BY_UPDATE_TIME,	//按更新时间排序
		SORT_BY_FAVORITE_NUM,	//按收藏数排序
		SORT_BY_WATCH_NUM,		//按观看数排序
		SORT_BY_SCORE;          //按评分排序

		//int 转化为该类型
		public static COMIC_SORT_TYPE valueOf(int value)
		{
			// Values outside 0 to 4 give SORT_NONE.
			if (value < 0 || value >= values().length)
			{
				return SORT_NONE;
			}
			return values()[value];
		}
	}
}
