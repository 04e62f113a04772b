package com.garsazo.common.util;

import com.garsazo.platform.device.BleDevice;

import java.util.HashSet;
import java.util.Iterator;

/**
 * A HashSet with different policies to manage duplicates.
 */
@SuppressWarnings("serial")
public class DedupSet extends HashSet {
  //--------------------------------------------
  // DuplicatePolicy enum
  //--------------------------------------------
  /**
   * How to handle duplicates.
   */
  public enum DuplicatePolicy { KEEP_LATEST, KEEP_STRONGEST };
  //--------------------------------------------
  // Constructors
  //--------------------------------------------
  /**
   * Constructs a new instance.
   * 
   * @param policy How to manage duplicates.
   */
  public DedupSet(DuplicatePolicy policy) {
    this.policy = policy;
  }
  //--------------------------------------------
  // Public Methods
  //--------------------------------------------
  /**
   * Adds an element to the set per this instance's policy.
   * 
   * @param device Device being added.
   * @return true if the element was added, or false if doing so would have
   *  violated this class' policy.
   */
  public boolean addWithPolicy(BleDevice device) {
    boolean added = false;
    // Equality comes from BleDevice.equals/hashCode, so what counts as a duplicate depends on that
    // class.
    switch (policy) {
    case KEEP_LATEST:
      added = addKeepingLatest(device);
      break;
    case KEEP_STRONGEST:
      added = addKeepingStrongest(device);
      break;
    default:
      // Reached only if policy is null? No: a null policy throws a NullPointerException at the
      // switch, so this branch needs a new enum constant.
      added = super.add(device);
      break;
    }
    return added;
  }

  /**
   * Adds an element to the set. This method will defer to the implementation
   * of {@code addWithPolicy()}.
   * 
   * @param o Object being added; must be a BleDevice instance or this
   *  method throws a ClassCastException.
   * @return true if the element was added, or false if doing so would have
   *  violated this class' policy.
   */
  @Override
  public boolean add(Object o) {
    // Routes every HashSet insertion through the policy. A non-BleDevice argument throws a
    // ClassCastException.
    return addWithPolicy((BleDevice) o);
  }
  //--------------------------------------------
  // Private Methods
  //--------------------------------------------
  /**
   * Adds new elements to the set. If a duplicate element is encountered,
   * the existing duplicate is removed. The latest added element replaces
   * the duplicate.
   * 
   * @param device Device being added.
   * @return true if the element was added, or false if not.
   */
  private boolean addKeepingLatest(BleDevice device) {
    boolean added = false;
    
    if (this.contains(device)) {
      // The old element is removed first because HashSet.add never replaces an equal element;
      // without this the stored instance would stay the old one.
      remove(device);
    }
    
    added = super.add(device);
    
    return added;
  }
  
  /**
   * Adds new elements to the set. If a duplicate element is encountered,
   * the one with the stronger RSSI is added and its established peer is
   * replaced.
   * 
   * @param device Device being added.
   * @return true if the element was added, or false if doing so would have
   *  violated this class' policy.
   */
  private boolean addKeepingStrongest(BleDevice device) {
    if (contains(device)) {
      // Iterating over sets is gross.
      Iterator iter = this.iterator();
      BleDevice existing;
      while (iter.hasNext()) {
        existing = (BleDevice) iter.next();
        if (existing.equals(device)) {
          // On equal RSSI the existing entry wins.
          if (device.getRssi() > existing.getRssi()) {
            remove(existing);
            // Recursion is safe because, once removed, the device no longer tests as contained, so
            // the next call adds it directly.
            return addWithPolicy(device);
          }
          // Keep the one already in the set.
          return false;
       }
      }
    }
    
    return super.add(device);
  }
  //--------------------------------------------
  // Private Members
  //--------------------------------------------
  private DuplicatePolicy policy;
}
