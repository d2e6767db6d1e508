/*
 * Loading the class starts two processor threads, each numbered in creation order, whose run
 * passes that number to SystemExtensions.dispatchCallbacks.
 */
package com.galrara.midp.runtime;

public class KVMEventProcessor extends MIDletInfrastructureThread
{
   private KVMEventProcessor()
   {
      super(null, "KVMEventProcessor");
   }

   private static int sNextNumber = 0;
   /**
    * Numbers come from a shared counter, so the event processor gets 0 and the notify processor
    * gets 1.
    */
   private int iNumber = sNextNumber++;
   private static KVMEventProcessor sEventProcessor;
   private static KVMEventProcessor sNotifyProcessor;

   // Dispatches the native callbacks for this processor's number.
   public void run()
   {
      com.galrara.lcdjava.lang.SystemExtensions.dispatchCallbacks(iNumber);
   }

   private static synchronized void startProcessing()
   {
      // The null check keeps a second call from starting more threads.
      if (sEventProcessor == null)
      {
         sEventProcessor = new KVMEventProcessor();
         sEventProcessor.start();
         sNotifyProcessor = new KVMEventProcessor();
         sNotifyProcessor.start();
      }
   }

   static
   {
      startProcessing();
   }

}
