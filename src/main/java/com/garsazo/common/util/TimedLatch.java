package com.garsazo.common.util;

import com.garsazo.platform.device.SensorCallback;

//------------------------------------------------------------------------------

/**
 * Indicates an event occurred, or timed out.
 */
public class TimedLatch implements SensorCallback {
  //--------------------------------------------
  // Constructors
  //--------------------------------------------
  /**
   * Constructs a new instance.
   */
  public TimedLatch() {
  }
  //--------------------------------------------
  // Public Methods
  //--------------------------------------------
  /**
   * Waits for a signal or for a specified amount of time to elapse.
   * 
   * @param timeout Maximum time to wait.
   * @return true if a signal was received, or false if we timed out.
   */
  public boolean awaitSignal(int timeout) {
    // A signal that came before the wait returns at once without blocking.
    synchronized (lock) {
      if (!signaled) {
        try {
          // Per Object.wait, 0 waits with no time limit. An interrupt or spurious wake ends the
          // wait early, and the return value is still read from the flag.
          lock.wait(timeout);
        } catch (InterruptedException e) {
        }
      }
    }
    // Read after the monitor is released; the flag is never reset, so the latch fires once.
    return signaled;
  }
  //--------------------------------------------
  // SensorCallback Methods
  //--------------------------------------------
  /**
   * Invoked when the sensor data is updated; marks the latch as signaled
   * and wakes all waiting threads.
   */
  @Override
  public void onUpdate() {
    synchronized (lock) {
      signaled = true;
      // notifyAll wakes every waiter, so none stays blocked once the latch is signaled.
      lock.notifyAll();
    }
  }
  //--------------------------------------------
  // Private Members
  //--------------------------------------------
  private boolean signaled = false;
  private Object lock = new Object();
}
