/*
 * Base for background jobs that deliver a Response to registered listeners. executeTaskAsync and
 * executeTaskSync hand the request to RequestExecutor, which runs it through RequestRunner on the
 * pool that matches its priority. The runner asks getService to execute the request with the
 * object from getResponse and then calls notifyListeners. Listeners get onResponseReceived,
 * timeout or error, but only while the request is marked running. stop clears that flag, and so
 * does the end of each notification. Each instance takes the next id from a static counter that
 * all requests share.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 *
 * This class represents a task that is executed by a background thread and delivers its results to a specific
 * listener. To properly execute it, a Request must be assigned to a specific {@link RequestService}, which in turn provides
 * an entry point to the execution thread.
 *
 */
public abstract class Request
{
	/**
	 * This is the logger instance.
	 */
	private Logger2 mLogger = Logger2.getInstance("Business." + getClass().getSimpleName());
	
	/**
     * These are constants that represent priority of the task.
     */
    public static final int HIGH_PRIORITY = 1;
    /**
     * The priorities run consecutively from 1 to 5; RequestExecutor switches on these exact values
     * and sends any other value to the normal pool.
     */
    public static final int NORMAL_PRIORITY = HIGH_PRIORITY + 1;
    public static final int LOW_PRIORITY = HIGH_PRIORITY + 2;
    public static final int THUMBNAIL_PRIORITY = HIGH_PRIORITY + 3;
    public static final int TRANSFER_PRIORITY = HIGH_PRIORITY + 4;

	/**
	 * This is the counter for generated request ids.
	 */
	private static int sRequestIdCounter = 0;

	/**
	 * This is the list of listeners that will be notified by this Request.
	 */
	private List mListeners;

	/**
	 * This holds the running state of this request.
	 */
	private boolean mRunning;

	/**
	 * This holds the request id.
	 */
	private int mRequestId;

	/**
	 * This is the response instance built by this Request.
	 */
	protected Response mResponse;

	/**
	 * This is the Future instance allowing to cancel an already started executing task.
	 */
	private Future mFuture;

	/**
	 * This stores the way the request was started.
	 */
	private boolean mStartedAsync;
	
	/**
     * Priority for this task.
     */
    protected int mPriority;

	/**
	 * <p>
	 * This is the default constructor. The list of listeners is automatically initialized as well as the request id.
	 */
	protected Request()
	{
		// Ids start at 0 and rise by one per instance across all subclasses, and a new request
		// starts in the running state.
		mRequestId = sRequestIdCounter++;
		mListeners = new ArrayList();
		mRunning = true;
	}

	/**
	 * <p>
	 * Adds a new listener to this request, if the provided listener is not already in the list.
	 * 
	 * @param listener
	 *            the listener instance.
	 *            
	 * @return true if listener was added, false otherwise.
	 */
	public synchronized boolean addListener(final ResponseListener listener)
	{
		// The duplicate check uses equals, so adding the same listener a second time returns
		// false.
		return mListeners.contains(listener) ? false : mListeners.add(listener);
	}

	/**
	 * @param listeners
	 *            the listener instances to be added.
	 * @return true if the list of listeners changed.
	 */
	public synchronized boolean addListeners(final ResponseListener... listeners)
	{
		// Unlike addListener this makes no duplicate check, so a listener passed twice is notified
		// twice.
		return mListeners.addAll(Arrays.asList(listeners));
	}

	/**
	 * <p>
	 * Removes all listeners from the list.
	 */
	public synchronized void clearListeners()
	{
		mLogger.info("Clearing listeners");
		mListeners.clear();
	}

	/**
	 * <p>
	 * Starts executing this task on an asynchronous way. All listeners must be added before this method call as the
	 * listeners list will not be updatable while this task is executing.
	 * 
	 * @return the request id.
	 */
	public int executeTaskAsync()
	{
		mLogger.info("Performing task async.");
		// The mode is recorded before submitting, and the returned id matches the id that the
		// listener callbacks receive.
		mStartedAsync = true;
		mFuture = RequestExecutor.submit(this);
		return mRequestId;
	}

	/**
	 * <p>
	 * Starts executing this task on a synchronous way. The result is returned on the same executing thread on which
	 * this task was called.
	 * 
	 * @return the response built by this specific task after execution has finished.
	 */
	public Response executeTaskSync() throws InterruptedException, ExecutionException
	{
		mLogger.info("Performing task async.");
		mStartedAsync = false;
		// This also goes through the priority pool; get blocks the caller until RequestRunner
		// returns the response object.
		mFuture = RequestExecutor.submit(this);
		return (Response) mFuture.get();
	}

	/**
	 * <p>
	 * Returns the first listener from the list which can be casted to a provided class. If none of the listeners are a
	 * sub-instance of this class, the method returns the null value.
	 * 
	 * @param refClass
	 *            the class instance to be used for identifying if an listener can be casted to it.
	 * @return the first listener which is an instance of the provided class, null otherwise.
	 */
	public ResponseListener getListenerByClass(final Class refClass)
	{
		// Scans in insertion order and returns the first match, so only the earlier of two
		// listeners of the class is found.
		Iterator it = mListeners.iterator();
		ResponseListener listener;
		while (it.hasNext())
		{
			listener = (ResponseListener) it.next();
			if (refClass.isInstance(listener))
				return listener;
		}
		return null;
	}

	/**
	 * <p>
	 * Returns all listeners from the internal list as an array.
	 * 
	 * @return an array with all listeners.
	 */
	ResponseListener[] getListeners()
	{
		// Copies the list into an array so that notification iterates over a snapshot.
		ResponseListener[] l = new ResponseListener[mListeners.size()];
		mListeners.toArray(l);
		return l;
	}

	public int getPriority() {
		// Stays 0 unless a subclass sets mPriority, and since 0 matches no constant such requests
		// go to the normal pool.
		return mPriority;
	}

	/**
	 * <p>
	 * Returns the auto-generated request identification number.
	 * 
	 * @return the request id.
	 */
	public int getRequestId()
	{
		return mRequestId;
	}

	/**
	 * <p>
	 * Returns the already built response for this request, an empty response or an error-initialized response. No
	 * specific additional data is added by this method. Such operations should be made using
	 * {@link ResponseListener#onResponseReceived(int, Response)}.
	 * 
	 * @return the response built for this request.
	 */
	public abstract Response getResponse();

	/**
	 * <p>
	 * Returns the service that will execute this request.
	 * 
	 * @return the service instance.
	 */
	public abstract RequestService getService();

	/**
	 * <p>
	 * Returns whether this request is running or not.
	 * 
	 * @return the request running state.
	 */
	public boolean isRunning()
	{
		return mRunning;
	}

	/**
	 * <p>
	 * Returns the stored value representing the way this request was started (sync or async).
	 * 
	 * @return true if started with {@linkplain #executeTaskAsync()}, false if started with
	 *         {@linkplain #executeTaskSync()}
	 */
	public boolean isStartedAsync()
	{
		return mStartedAsync;
	}

	/**
	 * <p>
	 * This method notifies all listeners of a response that is either a success or an error case.
	 */
	protected synchronized void notifyListeners(final Response response)
	{
		// The instance lock is held while every listener runs, so addListener and removeListener
		// wait until notification ends.
		ResponseListener[] listeners = getListeners();
		for (ResponseListener listener : listeners)
		{
			// Checked for each listener, so if stop runs during the loop the remaining listeners
			// are skipped.
			if (isRunning())
			{
				if (response.isSuccess())
				{
					listener.onResponseReceived(this.getRequestId(), response);
				}
				else
				{
					mLogger.info("Request FAILED...");
                    // Failures are split by ByteFormatter.isTimeout on the stored exception;
                    // everything else goes to error, including an error code with no exception.
                    if (ByteFormatter.isTimeout(response.exception))
					{
						mLogger.info("Timeout exception...");
                        listener.timeout(getRequestId(), response);
					}
					else
					{
                        listener.error(getRequestId(), response);
					}
				}
			}
		}
		// After one notification the request no longer runs, so later notifications reach no
		// listener until startRunning is called.
		mRunning = false;
	}

	/**
	 * <p>
	 * Removes the listener from the list, if it contains it. It uses {@link Object#equals(Object)} for identification.
	 * 
	 * @param listener
	 *            the listener instance.
	 *            
	 * @return true if listener was contained in array and removed it, false otherwise.
	 */
	public synchronized boolean removeListener(final ResponseListener listener)
	{
		mLogger.info("Removing listener : " + listener);
		return mListeners.remove(listener);
	}

	/**
	 * <p>
	 * Removes all objects representing an instance of <code>refClass</code> class from the listeners list.
	 * 
	 * @param refClass
	 *            the class instance.
	 */
	public synchronized void removeListenersByClass(final Class refClass)
	{
		List toRemove = new ArrayList();
		// Matches are collected first and removed afterwards, so the list is not changed while it
		// is iterated.
		for (ResponseListener l: (List<ResponseListener>) mListeners)
		{
			if (refClass.isInstance(l))
				toRemove.add(l);
		}
		mListeners.removeAll(toRemove);
	}

	/**
	 * <p>
	 * Marks this request as running again.
	 */
	public void startRunning()
	{
		// Needed before reusing a request whose earlier notification cleared the flag.
		mRunning = true;
	}

	/**
	 * <p>
	 * Marks this request as no longer running, so that its listeners are not notified anymore.
	 * 
	 * @throws InterruptedException
	 *             if the thread performing this operation is interrupted.
	 */
	public void stop() throws InterruptedException
	{
		mLogger.info("Canceling if this task is running. Is running = " + mRunning);
		// Only the flag changes; the Future is not cancelled, so the work continues and only
		// listener callbacks are suppressed.
		if (mRunning)
		{
			mRunning = false;
		}
	}

}
