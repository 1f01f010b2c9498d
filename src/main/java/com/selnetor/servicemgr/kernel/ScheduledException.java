/*
 * Checked exception for scheduling failures; its four constructors mirror Exception's, accepting a
 * message, a cause, both or neither.
 */
package com.selnetor.servicemgr.kernel;

/**
 * <p>Description: 调度服务管理过程中的异常
 * </p>
 */
public class ScheduledException
    extends Exception {
  public ScheduledException() {}

  public ScheduledException(String msg) {
    super(msg);
  }

  public ScheduledException(Throwable nested) {
    super(nested);
  }

  public ScheduledException(String msg, Throwable nested) {
    super(msg, nested);
  }
}
