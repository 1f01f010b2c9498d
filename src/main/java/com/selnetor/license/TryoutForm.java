/*
 * Struts form bean holding the hardware number and the tryout serial; TryoutAction reads its
 * tryoutsn property by name through PropertyUtils.
 */
package com.selnetor.license;

import org.apache.struts.action.ActionForm;

public class TryoutForm
    extends ActionForm {
  private String hardnum;
  private String tryoutsn;

  public TryoutForm() {
    super();
  }

  public String getHardnum() {
    return this.hardnum;
  }

  public void setHardnum(String hardnum) {
    this.hardnum = hardnum;
  }

  public String getTryoutsn() {
    return this.tryoutsn;
  }

  public void setTryoutsn(String tryoutsn) {
    this.tryoutsn = tryoutsn;
  }
}
