/*
 * Runs an MTask on an executor that the subclass supplies, following the pattern of Android's
 * AsyncTask. action builds a Callable and FutureTask pair, and setParam stores the argument in the
 * Callable. execTask registers with the TaskManager and hands the FutureTask to executorTaskRun.
 * The background call runs the onExecuting hooks and posts the result to a static Handler. The
 * Handler calls finish, which picks onCancel or onFinish from the continue flag; progress takes
 * the same route. action must precede setParam, execTask and run, and must be called again after
 * each finish or cancel, since those clear the FutureTask.
 */
package com.fendabex.frame.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CommonTask<P,PR,R> extends MTask<P,PR,R> {
    private static final String LOG_TAG = CommonTask.class.getName();

    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;

    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class,
     * so result and progress callbacks run on that thread.
     */
    private static final InternalHandler sHandler = new InternalHandler();


    private FutureTask<R> mFuture;
    private WorkerRunnable<P, R> mWorker;
    private AtomicBoolean isContinue=new AtomicBoolean(true);
    /**
     * Records whether call() has started. done() posts a result itself only when the worker never
     * ran, such as when it was cancelled before starting, so a result is not posted twice.
     */
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
    public CommonTask( String id,TaskManager mTaskManager) {
        super(id,mTaskManager);
    }
    public void action()
    {
    	  isContinue.set(true);
    	  mTaskInvoked.set(false);
          mWorker = new WorkerRunnable<P, R>() {
              public R call() throws Exception {
                  mTaskInvoked.set(true);
                  final R result = CommonTask.this.execute(mParams);
                  sendPOST_RESULT(result);
                  return result;
              }
          };

          mFuture = new FutureTask<R>(mWorker) {
              @Override
              protected void done() {
                  try {
                      final R result = get();

                      // If call() ran, it has already posted this result, so nothing more is sent
                      // here.
                      postResultIfNotInvoked(result);
                  } catch (InterruptedException e) {
                      Log.w(LOG_TAG, e);
                  } catch (ExecutionException e) {
                      // An exception thrown by onExecuting surfaces here and is rethrown on the
                      // executor thread.
                      throw new RuntimeException("An error occured while executing doInBackground()",
                              e.getCause());
                  } catch (CancellationException e) {
                      // Cancelled before running: null is posted, and finish sees the cleared
                      // continue flag and calls onCancel.
                      postResultIfNotInvoked(null);
                  } catch (Throwable t) {
                      throw new RuntimeException("An error occured while executing "
                              + "doInBackground()", t);
                  }
              }
          };
    }
    private void postResultIfNotInvoked(R result) {
        final boolean wasTaskInvoked = mTaskInvoked.get();
        if (!wasTaskInvoked) {
            sendPOST_RESULT(result);
        }
    }
	@Override
	public void cancel() 
	{
		super.cancel();
		isContinue.set(false);
        // mFuture is null once onFinish or onCancel has run.
        if(mFuture!=null)
            mFuture.cancel(true);
	}
	
    public boolean getIsContinue() {
        return isContinue.get();
    }
	@Override
	public void progressUpdate(ProgressData<PR> data) {
		// Progress sent after cancel is dropped.
		if(getIsContinue())
       {
           Message message;
           message = sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
                   new AsyncTaskResult<ProgressData<PR>>(this,data));
           message.sendToTarget();
       }
    }
    protected abstract void  executorTaskRun(Runnable r);
    @Override
    protected final int onExecTask(TaskManager s) {
    	checkAction();
    	int serial;
    	// A serial of -1 means the TaskManager refused the task, so it is not submitted.
    	serial=s.joinManage(this);
		if(serial!=-1)
    		executorTaskRun(mFuture);
        return serial;
    }
    @Override
    public void onCancel() {
    	super.onCancel();
    	// With these cleared, checkAction throws until action is called again.
    	mFuture=null;
    	mWorker=null;
    }
    @Override
    public void onFinish(R r) {
    	super.onFinish(r);
    	mFuture=null;
    	mWorker=null;
    }
    public void run() { 
    	checkAction();
        // Runs on the caller's thread with the parameter stored by setParam. No result is posted
        // to the Handler.
        execute(mWorker.mParams);
      
    }
    private final R execute(P param) 
    {
    	R r = null;
    	// If the task was cancelled before getting here, onCancel runs on the worker thread and
    	// null is returned.
    	if(!getIsContinue())
    	{
    		onCancel();
    	}
    	else
    	{
	        onExecuteBefore();
			r=onExecuting(param);
			onExecuteAfter();
    	}
        return r;
    }

    protected void  sendPOST_RESULT(R r)
    {
        Message message;
        message = sHandler.obtainMessage(MESSAGE_POST_RESULT,
                new AsyncTaskResult<R>(this, r));
        message.sendToTarget();
    }
    protected void onExecuteBefore()
    {
    	// Sets the continue flag back to true at the start of each run.
    	isContinue.set(true);
    }
    protected void onExecuteAfter()
    {}
     /**
     * 设置执行任务参数
     * @param param
     */
    public void setParam(P param)
    {
    	checkAction();
    	mWorker.mParams=param;
    }
	private void checkAction() {
		boolean iss = true;
		// Right after action, the future is neither done nor cancelled, so the check passes. Once
		// it has completed or been cancelled, the check throws.
		if (mWorker == null || mFuture == null){
			iss = false;
		}else
		if  (mFuture.isCancelled() || mFuture.isDone()) {
			iss = false;
		} 
		if (!iss)
			throw new IllegalStateException("请调用action()");
	}
	private static class InternalHandler extends Handler {

        @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
        @Override
        public void handleMessage(Message msg) {
            AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // Runs on the Handler's thread.
                    result.mTask.finish(result.mData);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.mTask.onProgressUpdate((ProgressData) result.mData);
                    break;
            }
        }
    }

    private  void finish(R result) {
        // A cancel that lands after the work finished still reports onCancel instead of onFinish.
        if (!getIsContinue()) {
            onCancel();
        } else {
            onFinish(result);
        }
    }
    /**
     * A Callable that carries the parameter set by setParam until call() runs.
     */
    private static abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
        Params mParams;
    }
    @SuppressWarnings({"RawUseOfParameterizedType"})
    static class AsyncTaskResult<Data> {
        final CommonTask<?,?,?> mTask;
        final Data mData;
        AsyncTaskResult(CommonTask<?,?,?> task, Data data) {
            mTask = task;
            mData = data;
        }
    }
}
