/*
 * Holds one eagerly created instance returned by getInst. Both feed methods have empty bodies, so
 * calling them does nothing.
 */
package com.zenbedor.ui.emojinet;

public class PostLogMgr {
	
	private static PostLogMgr instance = new PostLogMgr();
	private PostLogMgr(){
		
	}
	
	public static PostLogMgr getInst(){
		return instance;
	}

	public void postZoneOpenFeed(final String feedid){
	}

	public void postZoneLikeFeed(final String feedid){
	}
}
