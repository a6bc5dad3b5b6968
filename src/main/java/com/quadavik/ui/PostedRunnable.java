package com.quadavik.ui;

/**
 * 通过 handler 投递执行的回调任务
*/
class PostedRunnable implements Runnable{
    //Constructor fields.
    final CardExchangeCallback callback;
    
    private final Runnable task;
	PostedRunnable(CardExchangeCallback callback, Runnable task) {
		super();
		this.callback = callback;
		this.task = task;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Runs the wrapped task on whatever thread the handler executes it on.
		task.run();
	}
}
