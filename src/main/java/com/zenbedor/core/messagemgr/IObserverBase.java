package com.zenbedor.core.messagemgr;

/**
 * 观察者接口
 * 
 * 
 *         观察者，无论是同步执行的观察者，还是异步执行的观察者
 * 
 */
public interface IObserverBase {
}
