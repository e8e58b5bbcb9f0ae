/*
 * Single no-argument hook that implementers fill with their refresh work.
 */
package com.zenbedor.ui.fragment;

/*
 * 内部库被刷新时回调
 */
public interface ILibRefresh {
	public void doLibRefresh(); 
    
}
