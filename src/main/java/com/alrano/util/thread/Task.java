/*
 * Runs one supplied function on a new thread and lets callers block for its result. start creates
 * the thread, which calls the value-returning method if one was given and otherwise the void one,
 * then clears t in a finally block. getResult on the shared awaiter joins that thread and then
 * reads result. start throws while t is set, so a Task can only be started again after its
 * previous run has ended.
 */
package com.alrano.util.thread;

@SuppressWarnings("unused")
public class Task<T> {
	ITaskMethod<T> taskMethod;
	ITaskVoidMethod taskVoidMethod;
	volatile Thread t;
	volatile T result;
	
	public Task(ITaskMethod<T> taskMethod) {
		this.taskMethod = taskMethod;
	}
	
	public Task(ITaskVoidMethod taskVoidMethod) {
		this.taskVoidMethod = taskVoidMethod;
	}
	
	public interface ITaskMethod<T> {
		public T execute();
	}
	
	public interface ITaskVoidMethod {
		public void execute();
	}

    class RunnableImpl implements Runnable
    {
        @Override
		public void run()
        {
            try
            {
                if (taskMethod != null) {
                	result = taskMethod.execute();
                }
                else if (taskVoidMethod != null) {
                	taskVoidMethod.execute();
                }
            }
            finally
            {
            	t = null;
            }
        }
    }
	
	public Task<T> start(){
		if (t != null)
            throw new RuntimeException("Thread is running");
		t = new Thread(new RunnableImpl());
        t.start();
        return this;
	}
	
	public class TaskAwaiter {
		public T getResult(){
			// the worker clears t when it finishes, so take a local copy
			Thread thread = t;
			try {
				// If this is called before start or after the run ends, t is null and the method
				// returns result without waiting; for a void task that value stays null.
				if (thread != null) {
					thread.join();
				}
			} catch (InterruptedException e) {
				// An interrupted wait is rethrown unchecked, with the InterruptedException as its
				// cause.
				throw new RuntimeException(e);
			}
			return result;
		}
	}
	
	TaskAwaiter awaiter = new TaskAwaiter();

	public static <T> Task<T> run(ITaskMethod<T> taskMethod)
    {
        return new Task<T>(taskMethod).start();
    }
	
	public static Task<Void> run(ITaskVoidMethod taskVoidMethod)
    {
        return new Task<Void>(taskVoidMethod).start();
    }
	
	public TaskAwaiter getAwaiter(){
		return awaiter;
	}
}
