/*
 * Each constant names an observer category and overrides getObserverClass to return the observer
 * interface its listeners implement, so code holding an ID can look up the matching interface
 * type.
 */
package com.zenbedor.core.messagemgr;

import com.zenbedor.core.observers.IAppObserver;
import com.zenbedor.core.observers.IListObserver;
import com.zenbedor.core.observers.ILocalMgrObserver;
import com.zenbedor.core.observers.IMusicObserver;
import com.zenbedor.core.observers.INewTagObserver;
import com.zenbedor.core.observers.IReportObserver;
import com.zenbedor.core.observers.IUserMgrObserver;
import com.zenbedor.core.observers.IVideoObserver;

/**
 * 观察者类型ID
 * 
 *
 */
public enum MessageID {
	/**
	 * Placeholder ID with no observer interface: getObserverClass returns null here, so callers
	 * must handle null.
	 */
	OBSERVER_ID_RESERVE{
		@Override
		public Class<? extends IObserverBase> getObserverClass(){
			return null;
		}
	},
	OBSERVER_APP{
		@Override
		public Class<? extends IObserverBase> getObserverClass(){
			return IAppObserver.class;
		}
	},
	OBSERVER_CONF{
		@Override
		public Class<? extends IObserverBase> getObserverClass(){
			return IConfigMgrObserver.class;
		}
	},
	OBSERVER_LIST{
		@Override
		public Class<? extends IObserverBase> getObserverClass(){
			return IListObserver.class;
		}
	},
	OBSERVER_NEWTAG{
		@Override
		public Class<? extends IObserverBase> getObserverClass(){
			return INewTagObserver.class;
		}
	},
	OBSERVER_USERMGR{
		@Override
		public Class<? extends IObserverBase> getObserverClass(){
			return IUserMgrObserver.class;
		}
	},
	OBSERVER_LOCALMGR{
		@Override
		public Class<? extends IObserverBase> getObserverClass(){
			return ILocalMgrObserver.class;
		}
	},
	OBSERVER_REPORT{
		@Override
		public Class<? extends IObserverBase> getObserverClass(){
			return IReportObserver.class;
		}
	},
	OBSERVER_VIDEO{
		@Override
		public Class<? extends IObserverBase> getObserverClass(){
			return IVideoObserver.class;
		}
	},
	OBSERVER_MUSIC{
		@Override
		public Class<? extends IObserverBase> getObserverClass(){
			return IMusicObserver.class;
		}
	};
	
	/**
	 * Package-private and abstract, so every constant must override it and only code in this
	 * package can call it through the enum type; declaration order fixes ordinal values, so
	 * constants added anywhere but the end shift them.
	 */
	abstract Class<? extends IObserverBase> getObserverClass();
}
