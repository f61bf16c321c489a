/*
 * Two first-in, first-out queues pass alerts and data requests between threads. The post methods
 * append and wake a waiter; the next methods take the oldest item or return null when the queue is
 * empty. Only the request queue has wait methods, which block until a post or the timeout.
 */
package unnamed;

import java.util.Vector;

public final class MessageManager
{
  private static Vector alertQueue = new Vector(16);
  private static Vector requestQueue = new Vector(16);
  
  private static void enqueue(Vector vector, ValueBox value)
  {
    synchronized (vector)
    {
      vector.addElement(value);
      // Wakes one thread blocked in await or awaitTimed on this same vector.
      vector.notify();
    }
  }
  
  private static ValueBox dequeue(Vector vector)
  {
    ValueBox result = null;
    synchronized (vector)
    {
      if (!vector.isEmpty())
      {
        // Takes the oldest element; removeElement drops its first match, which is this one.
        result = (ValueBox) vector.firstElement();
        vector.removeElement(result);
      }
    }
    return result;
  }
  
  private static void awaitTimed(Vector vector, long timeout)
  {
    synchronized (vector)
    {
      try
      {
        // The emptiness test and the wait share one lock, so a post cannot slip between them; a
        // wakeup does not promise an element, so callers still dequeue and test for null.
        if (vector.isEmpty())
        {
          vector.wait(timeout);
        }
      }
      catch (InterruptedException e)
      {
        ErrorLog.logError("MessageManager.awaitMessage()", e);
      }
    }
  }
  
  private static void await(Vector vector)
  {
    synchronized (vector)
    {
      try
      {
        if (vector.isEmpty())
        {
          vector.wait();
        }
      }
      catch (InterruptedException e)
      {
        ErrorLog.logError("MessageManager.awaitMessage()", e);
      }
    }
  }
  
  public static void postAlert(TypedBase alert)
  {
    enqueue(alertQueue, alert);
  }
  
  public static TypedBase nextAlert()
  {
    return (TypedBase) dequeue(alertQueue);
  }
  
  public static void postRequest(DataBlock request)
  {
    enqueue(requestQueue, request);
  }
  
  public static DataBlock nextRequest()
  {
    return (DataBlock) dequeue(requestQueue);
  }
  
  public static void awaitRequests(long timeout)
  {
    awaitTimed(requestQueue, timeout);
  }
  
  public static void awaitRequest()
  {
    await(requestQueue);
  }
}
