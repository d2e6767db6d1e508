package java.util;

public class Timer{

	// Task has not been scheduled
	static final int INVALID=0;
	// Task has been scheduled for a one off execution
	static final int ONE_SHOT=1;
	// Task has been scheduled for repeated execution
	// Next execution time used to calculate next execution time
	static final int REPEAT=2;
	// Task has been scheduled for repeated execution at a fixed rate
	// Scheduled execution time used to calculate next execution time
	static final int FIXED_RATE=3;

	// 
	// The thread that runs the tasks.
	// 
    private Thread iThread;
	private Object iSync = new Object();
	private boolean iCancelled;
	// A finalization hook will set this to true
	private boolean iFreed;
	//
	// The 'head' of the task queue.  Any access to this must be protected
	// by the iSync object
	//
	private TimerTaskRecord iHead;
	//
	// The 'tail' of the task queue.  used when inserting tasks into queue.
	// Any access must be protected by iSync object
	//
	private TimerTaskRecord iTail;

    public Timer() 
    {
    	iThread = new Thread(new Runnable() {
			public void run() 
			{
				loop();
				return;
			}
		});
    	//start the thread
    	iThread.start();

    	// registeredFinalize is the hook that sets iFreed. The loop thread then exits once no
    	// tasks remain queued.
    	com.galrara.lcdjava.lang.ObjectExtensions.registerForFinalization(this);
    } 

    public void cancel()
    {
		// A repeated cancel returns early. The notify wakes the loop so it sees iCancelled after
		// its wait. Tasks still queued are never run.
		synchronized (iSync) {
			if (iCancelled)
				return;
			iCancelled = true;
			iSync.notify();
		}
    }
	
	//
	// Schedule methods.  These all check that the parameters are valid.
	//
	
    public void schedule(TimerTask aTask, long aDelay) 
    {
    	schedule(ONE_SHOT, aTask, initialExecutionTime(aDelay), 0);
    }
    
    public void schedule(TimerTask aTask, long aDelay, long aPeriod) 
    {
    	schedule(REPEAT, aTask, initialExecutionTime(aDelay), aPeriod);
    }
    
    public void schedule(TimerTask aTask, Date aTime) 
    {
    	schedule(ONE_SHOT, aTask, initialExecutionTime(aTime), 0);
    }
    
    public void schedule(TimerTask aTask, Date aFirstTime, long aPeriod) 
    {
    	schedule(REPEAT, aTask, initialExecutionTime(aFirstTime), aPeriod);
    }
    
    public void scheduleAtFixedRate(TimerTask aTask, long aDelay, long aPeriod) 
    {
    	schedule(FIXED_RATE, aTask, initialExecutionTime(aDelay), aPeriod);
    }
    
    public void scheduleAtFixedRate(TimerTask aTask, Date aFirstTime, long aPeriod) 
    {
    	schedule(FIXED_RATE, aTask, initialExecutionTime(aFirstTime), aPeriod);
    }
    
    void registeredFinalize()
    {
		synchronized (iSync) {
			iFreed = true;
			iSync.notify();
		}
    }
    
    //
	// Internal methods
	//
    private void loop()
    {
    	// Dump any exception that might happen here
    	try {
	    	// The loop thread ends on cancel, or when freed with an empty queue.
	    	while (!iCancelled) 
			{
	    	    // 
			    // A task for this loop to process.
			    //
	    		TimerTaskRecord task = null;

	    		// Obtain the lock
				synchronized (iSync) 
				{
					//
					// This loop can only be deleted
					// asynchronously between tasks and then
					// only if there are no tasks
					//
					if (iFreed && iHead==null)
						return;

					// 
					// Calculate the delay before the next
					// task needs to execute
					//
					long waitMilliSecs = -1;
					// -1 means the queue is empty, so the wait below is unbounded until enqueue or
					// cancel notifies. For example, head due at 1000 with now at 1250 gives -250,
					// clamped to 0 so the wait is skipped.
					if (iHead!=null)
					{
						waitMilliSecs = iHead.iScheduledExecutionTime
											- System.currentTimeMillis(); 
						// is negative when we're behind. 
						if (waitMilliSecs < 0) {
										waitMilliSecs = 0;
									}
					}
					
					//
					// The wait only ends when either the head task is
					// ready for execution or a new task is added. Must not
					// wait if the next task is to be executed immediately.
					//
					if (waitMilliSecs != 0)
					{
						try
						{
							// wait(0) would also block indefinitely, which is why a zero delay
							// skips the wait entirely.
							if (waitMilliSecs != -1)
								iSync.wait(waitMilliSecs);
							else
								iSync.wait();
						}
						catch (InterruptedException ex)
						{
						}	
					}
					//Timer could have been cancelled during the wait.
					if (iCancelled)
						return;
					//
					// Obtain the next task to execute.  We dequeue the next
					// task while holding the lock, but it is run
					// only after the lock has been released.
					//
					task = dequeue();
				}

				//
				// Run the task
				//
				if (task!=null) {
					// The task runs without the lock, so it may schedule on or cancel this timer.
					// Any Throwable it throws is swallowed so later tasks still run.
					try {
						// Recorded before run; REPEAT rescheduling measures its period from this
						// time.
						task.iActualExecutionTime = System.currentTimeMillis();
						// Run the task
						task.iTask.run();
					} 
					catch (Throwable th) {
					}
                    //
					// Reschedule the task
					//
					if (reschedule(task)) 
					{
						// enqueue takes iSync again, since the lock was released before the task
						// ran.
						enqueue(task);
					}
				}
			}
    	
    	}catch(Throwable t){
		// Reached only if the loop machinery itself fails; the timer thread then ends.
		t.printStackTrace();

    	}
    }
    
    private void enqueue(TimerTaskRecord aRecord)
    {
		// Callers either hold iSync or own the record, since it was dequeued earlier.
		long scheduledExecutionTime = aRecord.iScheduledExecutionTime;

		synchronized (iSync) 
		{
			TimerTaskRecord current = iHead;
			TimerTaskRecord previous = null;

			// Find the first record whose execution time is later
			for ( ; current!=null; current=current.iNext) {
				// Strict comparison places a record after others with the same time, so equal
				// times run in insertion order.
				if (scheduledExecutionTime < current.iScheduledExecutionTime)
					break;
				previous = current;
			}

			// Link the record in before it
			aRecord.iNext = current;
			// Only a new head changes how long the loop should wait, so only that case notifies.
			if (previous!=null)
				previous.iNext = aRecord;
			else
				iHead = aRecord;

			// Add to the end of the list
			if (current==null)
				iTail = aRecord;

			// Only notify the loop if we're changing what gets executed next
			if (previous==null)
				iSync.notify();
		}
    }
    
    /**
     * Caller must hold iSync. Returns null when the head is not yet due. Cancelled records that
     * are due are unlinked and dropped.
     */
    private TimerTaskRecord dequeue() 
    {
    	//
		// Return null if no more tasks left
    	//
		if (iHead == null)
		    return null;

		// Sort out cancelled tasks
		long now = System.currentTimeMillis();
		while (iHead != null) 
		{
			TimerTaskRecord retval = iHead;
			if (retval.iScheduledExecutionTime > now)
			    break;
		
			// When the last record is removed, both ends are cleared so the queue reads as empty.
			if (iHead != iTail)
			    iHead = iHead.iNext;
			else {
			    iHead = null;
			    iTail = null;
			}

			if (!retval.iCancelled)
		    	return retval;
		}
		return null;
    }
    
    private boolean reschedule(TimerTaskRecord aRecord)
    {
		boolean retval = true;
		if (aRecord.iCancelled)
		    retval = false;
		else
	    	switch (aRecord.iType) {
	    	// Example: ran at 5000 with period 1000, next due at 6000. Lateness carries forward
	    	// into every later run.
	    	case REPEAT:
	    	// Set scheduled execution time so that the period between sequential 
	    	// execution time is same as the period from actual execution time to actual next execution time
                aRecord.iScheduledExecutionTime = aRecord.iActualExecutionTime + aRecord.iPeriod;
	    		break;
	    	// Example: scheduled 4000, next 5000 however late it ran. When behind, runs follow
	    	// back to back until caught up.
	    	case FIXED_RATE:
	    	// Advance the scheduled execution time by one period from the previous scheduled time.
        		aRecord.iScheduledExecutionTime += aRecord.iPeriod;
	    		break;
	    	// ONE_SHOT and INVALID records are not requeued.
	    	default:
	    		retval = false;
	    	}
		return retval;
    }

    private long initialExecutionTime(long aDelay)
    {
		// We add the delay to the current time, but the delay could
		// be too large to handle, so we will catch that as a
		// negative result.
		long when = aDelay + System.currentTimeMillis();
		// A delay too large wraps the sum negative. For example, Long.MAX_VALUE plus the current
		// time is rejected here.
		if ((aDelay < 0) || (when < 0))
		    throw new IllegalArgumentException();
		return when;
    }

    private long initialExecutionTime(Date aTime)
    {
		long when = aTime.getTime();
		// Times before the epoch are rejected; a null Date throws NullPointerException.
		if (when < 0)
		    throw new IllegalArgumentException();
		return when;
    }
    
    //
    // Checks that the TimerTask has not been cancelled and is not already scheduled.
    // Also that the Timer is not cancelled.
    //Loop through the iHead queue 
    //
    private void ensureState(TimerTask aTimerTask)
    {
		// Caller holds iSync. A cancelled task, a cancelled timer, or a task already queued all
		// throw IllegalStateException.
		if (aTimerTask.iRecord.iCancelled || iCancelled)
			throw new IllegalStateException();

		//search the list to make sure the task is not there already.
		for (TimerTaskRecord current=iHead ; current!=null; current=current.iNext) 
		{
			if (current.iTask == aTimerTask)
				throw new IllegalStateException();
		}
		return;
    }
    
    /**
     * Repeating types need a positive period. This is checked before the lock and before the
     * task's record is touched.
     */
    private void schedule(int aType, TimerTask aTask, 
				  long aScheduledExecutionTime, long aPeriod)
    {
		//
		// We can now ensure that the arguments are valid
		//
		if ((aType!=ONE_SHOT) && (aPeriod<=0))
	    	throw new IllegalArgumentException();
		//
		// Acquire the lock, so we can be rather certain that nothing 
		// else will change the aTask while we're testing and
		// setting its internal state
		//
		synchronized (iSync) {

	    	//
	    	// Check that the state of the timer and the task
	    	//
	    	ensureState(aTask);

	    	//
	    	// Initialize the TimerTask's internal state
	    	//
	    	TimerTaskRecord record = initTimerTaskRecord(aType, aTask, 
					     aScheduledExecutionTime, aPeriod);

	    	//
	    	// Enqueue it
	    	//
	    	enqueue(record);
		}
    }
    
    private TimerTaskRecord initTimerTaskRecord(int aType, TimerTask aTask, 
					    long aScheduledExecutionTime, long aPeriod)
    {
		// The record belongs to the task and is reused, so scheduling overwrites its fields in
		// place.
		TimerTaskRecord record = aTask.iRecord;
		record.iType = aType;
		record.iScheduledExecutionTime = aScheduledExecutionTime;
		record.iPeriod = aPeriod;
		return record;
    }
}
