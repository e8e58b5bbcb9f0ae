package com.zenbedor.base.cache;

/**
 * 缓存分类
 *
 */
public interface CacheCategoryNames {

	/**
	 * 小图分类
	 */
	String CATEGORY_SMALLPIC = "SMALLPIC_CACHE";

	/**
	 * 配置文件分类
	 */
	String CATEGORY_CONFIG = "CONFIG_CACHE";

	/**
	 * 漫画资源列表
	 */
	String CATEGORY_COMICLIB = "COMICLIB_CACHE";
}
