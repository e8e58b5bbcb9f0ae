/*
 * Lifecycle contract: init prepares a module, release frees its resources.
 */
package com.zenbedor.core.modulemgr;

public interface IModuleBase {
    /**
     * 初始化
     */
    void init();

    /**
     * 释放资源
     */
    void release();
}
