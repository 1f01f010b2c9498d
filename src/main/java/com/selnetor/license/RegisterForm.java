package com.selnetor.license;

import org.apache.struts.action.ActionForm;

public class RegisterForm extends ActionForm {
  private String hardnum;
  private String sn;

  public RegisterForm() {

  }

  public static void main(String[] args) {
    RegisterForm formx = new RegisterForm();
  }

  /**
   * getHardnum
   *
   * @return String
   */
  public String getHardnum() {
    return this.hardnum;
  }

  /**
   * getSn
   *
   * @return String
   */
  public String getSn() {
    return this.sn;
  }

  /**
   * setHardnum
   *
   * @param hardnum String
   */
  public void setHardnum(String hardnum) {
    this.hardnum = hardnum;
  }

  /**
   * setSn
   *
   * @param sn String
   */
  public void setSn(String sn) {
    this.sn = sn;
  }

}
