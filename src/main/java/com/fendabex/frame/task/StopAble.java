/*
 * Cancellation contract: a continue flag that cancel() clears, plus one observer that runs on
 * cancel.
 */
package com.fendabex.frame.task;

public interface StopAble {
	
	public boolean getIsContinue();

	public void cancel();
	
	public void setCancelObserver(Runnable run);
	
	public Runnable getCancelObserver();

	static class StopAbleImpl implements StopAble {

		private boolean IsContinue = true;

		@Override
		public boolean getIsContinue() {
			return IsContinue;
		}
		
		private Runnable run;

		@Override
		public void cancel() {
			// Clears the flag first, then runs the observer on the calling thread; a repeated
			// cancel runs the observer again.
			IsContinue = false;
			Runnable r=getCancelObserver();
			if(r!=null){
				r.run();
			}
		}
		
		@Override
		public synchronized void setCancelObserver(Runnable run) {
			this.run=run;
		}

		@Override
		public synchronized Runnable getCancelObserver() {
			return run;
		}
	}

}
