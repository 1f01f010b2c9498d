/*
 * Manual exercise of the static GsmModem calls on port com6 at 9600 baud. It opens and closes the
 * port twice, opens it a third time, checks status, drains incoming messages, sends one text and
 * closes. Results come back through one-element arrays used as out-parameters.
 */
package com.selnetor.message.test;

import com.selnetor.message.engine.GsmModem;

public class TestGsmModem
{
	public TestGsmModem()
	{
	}
	
	public static void main(String[] args) {

		int[] errcode=new int[1];
		boolean flag =GsmModem.Open0("com6",GsmModem.BAUDRATE_9600,errcode);
		System.out.println("返回值："+flag+" 错误代码:"+errcode[0]);
		GsmModem.Close0();
		flag =GsmModem.Open0("com6",GsmModem.BAUDRATE_9600,errcode);
		System.out.println("返回值："+flag+" 错误代码:"+errcode[0]);
		GsmModem.Close0();
		flag =GsmModem.Open0("com6",GsmModem.BAUDRATE_9600,errcode);
		System.out.println("返回值："+flag+" 错误代码:"+errcode[0]);
		
		flag=GsmModem.GetStatus0();
		System.out.println("返回值："+flag);
		String[] from =new String[1];
		String[] msg=new String[1];
		flag =GsmModem.Read0(from,msg,errcode);
		// Read0 is called until it returns false; each true result fills from[0] and msg[0]. The
		// error code printed after the loop belongs to the final read that returned false.
		while(flag)
		{
			System.out.println("号码："+from[0]+" 消息："+msg[0]);
			flag =GsmModem.Read0(from,msg,errcode);
		}
		System.out.println("返回值："+flag+" 错误代码:"+errcode[0]);
		
		flag=GsmModem.Send0("13900000000","测试信息",errcode);
		System.out.println("返回值："+flag+" 错误代码:"+errcode[0]);
		GsmModem.Close0();
	}
}
