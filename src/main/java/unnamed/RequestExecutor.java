/*
 * Routes each request to one of five thread pools chosen by its priority and returns the Future of
 * the RequestRunner that wraps it. Each pool is built on first use and rebuilt after shutdown, so
 * submitting after shutdownAll creates fresh pools. The pools live in static fields that all
 * callers share.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 
 * This class is in charge of creating the thread pools that execute requests, one pool for each priority.
 * 
 */
public final class RequestExecutor
{
	/**
	 * High priority thread pool. There is no limit on the number of threads in this pool.
	 */
	private static ExecutorService highPriorityPool;

	/**
	 * Normal priority thread pool. At most 20 threads will run at a time from this pool.
	 */
	private static ExecutorService normalPool;

	/**
	 * Low priority thread pool. At most 20 threads will run at a time from this pool.
	 */
	private static ExecutorService lowPriorityPool;

	/**
	 * Transfers priority thread pool. At most 3 threads will run at a time from this pool.
	 */
	private static ExecutorService transferPool;

	/**
	 * Thumbnail priority thread pool. At most 3 threads will run at a time from this pool.
	 */
	private static ThreadPoolExecutor thumbnailPool;
	
	/**
	 * This is the logger instance.
	 */
	static Logger2 logger = Logger2.getInstance("Business.Executors." + RequestExecutor.class.getSimpleName());

	/**
	 * <p>
	 * Dispatches the provided request for execution on the thread pool matching its priority.
	 * 
	 * @param request
	 *            the request to be executed.
	 * @return the future holding the response of the request.
	 */
	static Future submit(final Request request)
	{
		// The runner is the Callable, so the Future's value is the Response the runner returns.
		RequestRunner call = new RequestRunner(request);
		
		Future future;

		// Example: priority 2 goes to the normal pool and 4 to the thumbnail pool, while 0 or any
		// value outside 1 to 5 falls to default, which is also the normal pool.
		switch (request.getPriority())
        {

            case Request.HIGH_PRIORITY:
				logger.info("Submitting HIGH priority task");
				if (highPriorityPool == null || highPriorityPool.isShutdown())
				{

					logger.info("Creating High priority thread pool. This is cached with no limit!");
					// A cached pool creates a thread whenever none is idle, so high-priority work
					// never waits in a queue.
					highPriorityPool = Executors.newCachedThreadPool();
				}
				future = highPriorityPool.submit(call);
				break;

			case Request.NORMAL_PRIORITY:
				logger.info("Submitting NORMAL priority task");
				future = getNormalPool().submit(call);
				break;

			case Request.LOW_PRIORITY:
				logger.info("Submitting LOW priority task");
				if (lowPriorityPool == null || lowPriorityPool.isShutdown())
				{
					logger.info("Creating Low priority thread pool. Size = 20");
					// At most 20 tasks run at once; further submissions wait in the pool's queue.
					lowPriorityPool = Executors.newFixedThreadPool(20);
				}
				future = lowPriorityPool.submit(call);
				break;

			case Request.THUMBNAIL_PRIORITY:
				logger.info("Submitting THUMBNAIL priority task");
				if (thumbnailPool == null || thumbnailPool.isShutdown())
				{
					logger.info("Creating Local tasks thread pool. This is cached.");
					// Three core and three maximum threads with zero keep-alive; waiting work sits
					// in a PriorityBlockingQueue, which releases elements by their ordering rather
					// than by arrival.
					thumbnailPool = new TimestampedExecutor(3, 3, 0L,
							TimeUnit.MILLISECONDS, new PriorityBlockingQueue());
				}
				future = thumbnailPool.submit(call);
				break;

			case Request.TRANSFER_PRIORITY:
				logger.info("Submitting TRANSFER priority task");
				if (transferPool == null || transferPool.isShutdown())
				{
					logger.info("Creating transfers thread pool. Size = 3");
					// Transfers are limited to three running at once.
					transferPool = Executors.newFixedThreadPool(3);
				}
				future = transferPool.submit(call);
				break;

			default:
				logger.info("Submitting UNKNOWN priority task into NORMAL priority thread pool.");
				future = getNormalPool().submit(call);
				break;
		}
		return future;
	}

	/**
	 * <p>
	 * Request a stop on all worker threads from different pools. These threads represent the worker threads for
	 * different priorities of execution. This is done on application logout.
	 */
	public static void shutdownAll()
	{
		logger.info("On logout shuting down executors now !");
		if (lowPriorityPool != null && !lowPriorityPool.isShutdown())
		{
			// shutdownNow interrupts running workers and drops queued work; a task that ends with
			// InterruptedException is not reported to listeners.
			lowPriorityPool.shutdownNow();
		}
		if (normalPool != null && !normalPool.isShutdown())
		{
			normalPool.shutdownNow();
		}
		if (highPriorityPool != null && !highPriorityPool.isShutdown())
		{
			highPriorityPool.shutdownNow();
		}
		if (thumbnailPool != null && !thumbnailPool.isShutdown())
		{
			thumbnailPool.shutdownNow();
		}
		if (transferPool != null && !transferPool.isShutdown())
		{
			transferPool.shutdownNow();
		}
		// The fields are cleared so that the next submit builds new pools instead of reusing
		// terminated ones.
		lowPriorityPool = null;
		normalPool = null;
		highPriorityPool = null;
		thumbnailPool = null;
		transferPool = null;
	}

	/**
	 * <p>
	 * Returns the normal priority thread pool. The thread pool is lazy loaded. Before returning it, a check is
	 * performed to see if it was already created and is running or if it needs to be created now.
	 * 
	 * @return the normal priority thread pool instance.
	 */
	private static ExecutorService getNormalPool()
	{
		// Both the normal case and the default case use this, so unknown priorities share the same
		// 20-thread pool.
		if (normalPool == null || normalPool.isShutdown())
		{
			logger.info("Creating Normal priority thread pool. Size = 20");
			normalPool = Executors.newFixedThreadPool(20);
		}
		return normalPool;
	}
}
