package com.selnetor.license;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RegisterAction extends Action {
  public static String PROMPTINFO_KEY = "com.selnetor.helix.struts.promptinfo";
  /**
   * Process the specified HTTP request, and create the corresponding HTTP
   * response (or forward to another web component that will create it).
   * Return an <code>ActionForward</code> instance describing where and how
   * control should be forwarded, or <code>null</code> if the response has
   * already been completed.
   *
   * @param mapping The ActionMapping used to select this instance
   * @param form The ActionForm bean for this request (if any)
   * @param request The HTTP request we are processing
   * @param response The HTTP response we are creating
   *
   * @exception Exception if an error occurs
   */
  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) throws
      Exception {
    //如果没有输入注册码或者注册码错误的时候返回输入页面
    Locale locale = Locale.SIMPLIFIED_CHINESE;
    String sn = (String) PropertyUtils.getSimpleProperty(form, "sn");
    if (sn == null || sn.length() == 0) {
      request.setAttribute(this.PROMPTINFO_KEY,"注册失败：您输入的注册码不正确");
      return mapping.getInputForward();
    }
    boolean flag = LicenseProxy.isSn(License.PRODUCT_ID,sn);
    if (flag) {
      LicenseUtil.setSN(License.PRODUCT_ID,sn);
      return mapping.findForward("success");
    }
    else {
      request.setAttribute(this.PROMPTINFO_KEY,"注册失败：您输入的注册码不正确");
      return mapping.getInputForward();
    }
  }


  public static void main(String[] args) {
    boolean flag = LicenseProxy.isSn(License.PRODUCT_ID,"YOUR_TEST_SERIAL_NUMBER");
    System.out.println(flag);
  }

}
