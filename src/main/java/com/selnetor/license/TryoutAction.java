package com.selnetor.license;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TryoutAction
    extends Action {
  /**
   *
   * Process the specified HTTP request, and create the corresponding HTTP
   * response (or forward to another web component that will create it).
   * Return an <code>ActionForward</code> instance describing where and how
   * control should be forwarded, or <code>null</code> if the response has
   * already been completed.
   *
   * @param mapping ActionMapping
   * @param form ActionForm
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @return ActionForward
   * @throws Exception
   */
  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) throws
      Exception {
    String tryoutsn = (String) PropertyUtils.getSimpleProperty(form,
        "tryoutsn");
    Locale locale = Locale.SIMPLIFIED_CHINESE;
    if (tryoutsn == null || tryoutsn.length() == 0) {
      request.setAttribute(RegisterAction.PROMPTINFO_KEY, "注册失败：您输入的注册码不正确");
      return mapping.getInputForward();
    }
    boolean flag = LicenseProxy.isTryout(License.PRODUCT_ID, tryoutsn);
    if (flag) {
      LicenseUtil.setLimitdate(License.PRODUCT_ID, tryoutsn);
      return mapping.findForward("success");
    }
    else {
      request.setAttribute(RegisterAction.PROMPTINFO_KEY, "注册失败：您输入的注册码不正确");
      return mapping.getInputForward();
    }
  }

  public static void main(String[] args) {
    boolean flag = LicenseProxy.isSn(License.PRODUCT_ID,
                                     "YOUR_TEST_SERIAL_NUMBER");
    System.out.println(flag);
  }

}
