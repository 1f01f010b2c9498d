/*
 * Bridges to a native GSM modem library through static native methods for opening a port, sending
 * text to a phone number, reading phone numbers with contents, checking status and closing. The
 * library ships as a classpath resource; the static initializer copies it into a temporary .dll
 * file and loads it, so the native methods work only after that load succeeds. Open0, Send0 and
 * Read0 also take an int array named errCode, next to the ERR_ constants defined here.
 */
package com.selnetor.message.engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GsmModem {
    private static Log log = LogFactory.getLog(GsmModem.class.getName());
    
    public static final int BAUDRATE_9600 = 9600;
    public static final int BAUDRATE_19200 = 19200;
    public static final int BAUDRATE_28800 = 28800;
    public static final int BAUDRATE_33600 = 33600;
    public static final int BAUDRATE_56000 = 56000;
    public static final int BAUDRATE_115200 = 115200;
    public static final int ERR_OK = 0;
    public static final int ERR_INIT_ERR = 101;
    public static final int ERR_NO_PORT = 102;
    public static final int ERR_ACCESS_DENIED = 103;
    public static final int ERR_PARAM_ERR = 104;
    public static final int ERR_SEND_ERR = 201;
    
    //加载modem.dll
    static{
        InputStream inputStream = null;
        try{
            // If the resource is missing, getResource returns null and this line throws; the catch
            // below logs the error and the class still initializes, leaving the native methods
            // unlinked.
            inputStream = GsmModem.class.getResource("/com/selnetor/message/engine/modem.dll.jpg").openStream();
            log.debug(inputStream);
            
            // createTempFile picks a unique name, so each JVM loads its own copy.
            File temporaryDll = File.createTempFile("modem",".dll");
            log.debug(temporaryDll.getAbsolutePath());
            
            FileOutputStream outputStream = new FileOutputStream(temporaryDll);
            log.debug(outputStream);
            
            byte[] array = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1, writing only the bytes actually
            // read each time.
            for(int i = inputStream.read(array); i != -1; i = inputStream.read(array)) {
                outputStream.write(array, 0, i);
            }
            
            // The stream is closed before System.load so the whole library is on disk when it is
            // loaded.
            outputStream.close();
            
            //加载完成，程序退出时删除临时文件
            System.load(temporaryDll.getAbsolutePath());
            // deleteOnExit is registered after the load, so the file is removed when the JVM exits
            // and not while the library is in use.
            temporaryDll.deleteOnExit();
        }catch(Exception ex){
            log.error(ex.getMessage(),ex);
        }finally{
            if(inputStream!=null){
                try{
                    inputStream.close();
                }catch(IOException ex){
                    log.error(ex.getMessage(),ex);
                }
            }
        }
    }
    
    /**
     * Implemented by the loaded library; calling any of these before a successful load throws
     * UnsatisfiedLinkError.
     */
    public static native boolean Open0(String psPort,int iBaudrate,int[] errCode);
    
    public static native void Close0();
    
    public static native boolean Send0(String psPhoneNumber,String psContext,int[] errCode);
    
    public static native boolean Read0(String[] phones,String[] contents,int[] errCode);
    
    public static native boolean GetStatus0();
}
