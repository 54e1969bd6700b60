/*
 * Keeps a list of callbacks, created on first use, and runs each of them with a sender and an
 * argument. add, remove and execute synchronize on the handler object, so execute holds that lock
 * while every action runs. An exception from one action is printed, and the remaining actions
 * still run in the order they were added.
 */
package com.alrano.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings({"rawtypes","unchecked"})
public class EventHandler<T> {
	
	// Null until the first add; remove and execute check for null before using it, and clear
	// replaces it with an empty list.
	List<Action<T>> handlers;
	
	public synchronized void add(Action<T> action){
        if (handlers == null) {
        	handlers = new LinkedList<Action<T>>();
        }
        // contains uses equals, so adding an equal action again keeps a single entry, and it runs
        // once per execute.
        if (!handlers.contains(action))
            handlers.add(action);
	}
	
	public synchronized void remove(Action action){
		if (handlers != null)
            if (handlers.contains(action))
            	handlers.remove(action);
	}
	
	public synchronized void execute(Object sender, T args)
    {
        if (handlers != null)
        {
            
            // Copy the handlers first, into a list of this call's own, so an action that adds or
            // removes handlers, or raises this event again, while running does not disturb this loop.
            ArrayList<Action<T>> actionExecuteQueue = new ArrayList<>(5);
            for (Iterator<Action<T>> iterator = handlers.iterator(); iterator.hasNext(); ) {
            	Action<T> action = iterator.next();
                actionExecuteQueue.add(action);
            }
            for (Iterator<Action<T>> iterator = actionExecuteQueue.iterator(); iterator.hasNext(); ){
            	Action<T> action = iterator.next();
            	 // Catching here means one failing action neither stops the later ones nor reaches
            	 // the caller of execute.
            	 try
                 {
                     action.execute(sender, args);
                 }
                 catch (Exception e)
                 {
                     e.printStackTrace();
                 }
            }
            actionExecuteQueue.clear();
        }
    }
	
	public void clear(){
		// This leaves an empty list rather than null, so later calls find a list and skip the null
		// branches.
		handlers = new LinkedList<EventHandler.Action<T>>();
	}
	
	public interface Action<T> {
		public void execute(Object sender, T args);
	}
}
