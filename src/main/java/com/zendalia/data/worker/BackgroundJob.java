/*
 * Work meant to run on its own thread; getName supplies that thread's name.
 */
package com.zendalia.data.worker;

public abstract class BackgroundJob  {
	
    public abstract void execute();

    public abstract String getName();

}
