/*
 * Binds the static native licensing methods when the class is first initialized. The static block
 * copies a bundled resource to a temporary .dll file and loads it with System.load. A failure
 * there is only logged, so later native calls fail with UnsatisfiedLinkError. main is a console
 * check of the hardware number and serial checks.
 */
package com.selnetor.license;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LicenseProxy {
		
	private static Log log  = LogFactory.getLog(LicenseProxy.class.getName());
		
	static {
      InputStream inputStream = null;
      try {
        // getResource returns null if the resource is absent; the resulting exception is caught
        // and logged below.
        inputStream = LicenseProxy.class.getResource("/com/selnetor/license/licenseproxy.dll.jpg").openStream();
        log.debug(inputStream);
        File temporaryDll = File.createTempFile("licenseproxy", ".dll");
        log.debug(temporaryDll.getAbsolutePath());
        FileOutputStream outputStream = new FileOutputStream(temporaryDll);
        log.debug(outputStream);
        byte[] array = new byte[8192];
        // The copy runs in 8 KB chunks until read returns -1.
        for (int i = inputStream.read(array); i != -1; i = inputStream.read(array)) {
          outputStream.write(array, 0, i);
        }
        outputStream.close();
        // The library is loaded only after the output stream is closed, so the whole file is on
        // disk.
        System.load(temporaryDll.getAbsolutePath());
        // The temporary file stays while the JVM runs and is removed at exit.
        temporaryDll.deleteOnExit();
      }
      catch (Exception ex) {
        log.error(ex.getMessage(),ex);
      }
      finally {
        if (inputStream != null) {
          try {
            inputStream.close();
          }
          catch (IOException ex) {
            log.error(ex.getMessage(),ex);
          }
        }
      }
    }

  /**
   * This and the other native methods resolve against the library loaded in the static block.
   */
  public native static Object login(String productId, String pwd, String funId, String lname,
                             String lpwd);

  /**
   * 申请授权码
   * @return String
   */
  public native static String getLicense(String productId);

  /**
   * 获得硬件码
   * @return String
   */
  public native static String getHardnum();

  public native static boolean isSn(String productId, String sn);

  public native static boolean isTryout(String productId, String tryoutSn);

  /**
   * 抛出异常用来测试抓取异常只用
   */
  public native static void testException();

  //测试Console调用
  public static void main(String[] args) {
    try {
      String hardnum = getHardnum();
      System.out.println(hardnum);
      boolean flag = isSn("C001","YOUR_SERIAL_NUMBER");
      System.out.println(flag);
      flag = isTryout("C001","YOUR_TRYOUT_SERIAL_NUMBER");
      System.out.println(flag);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

}
