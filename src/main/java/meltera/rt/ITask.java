package meltera.rt;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Background work and hand-back to the frame thread. asynTask runs a job on a worker thread;
 * if2dTask queues a job that the frame thread runs in update().
 */
public class ITask
{
	public interface taskDo
	{
		public void doTihis();
	}

	private static ExecutorService pool;
	private static final ConcurrentLinkedQueue<taskDo> queue = new ConcurrentLinkedQueue<taskDo>();

	/**
	 * Creates the worker pool once; later calls keep it.
	 */
	public static void init()
	{
		if (pool == null)
		{
			// Daemon workers, like RT's own threads, so they never keep the process alive.
			pool = Executors.newCachedThreadPool(new ThreadFactory()
			{
				public Thread newThread(Runnable r)
				{
					Thread t = new Thread(r, "ITask");
					t.setDaemon(true);
					return t;
				}
			});
		}
	}

	public static void asynTask(final taskDo t)
	{
		pool.execute(new Runnable()
		{
			public void run()
			{
				t.doTihis();
			}
		});
	}

	public static void if2dTask(taskDo t)
	{
		queue.add(t);
	}

	/**
	 * Called once a frame on the frame thread. Runs the jobs queued before this call; jobs they
	 * queue wait for the next frame.
	 */
	public static void update()
	{
		for (int n = queue.size(); n > 0; n--)
		{
			queue.poll().doTihis();
		}
	}
}
