/*
 * Walks an exception's cause chain and returns the first RuntimeException or SQLException it
 * meets, or null when the chain ends without one.
 */
package com.selnetor.ba.exception;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

/**
 * 从异常链中查找运行时异常或SQLException
 *
 */
public class BAExceptionConverter {
	/**
	 * 查找异常
	 * @param ex
	 * @return
	 */
	public static Throwable findBAException(Throwable ex){
		if(ex == null){
			return null;
		}
		if(ex instanceof RuntimeException || ex instanceof BARuntimeException){
			return ex;
		}
		if(ex instanceof SQLException){
			return ex;
		}
		// Reflection stores the thrown exception as its target, so the search continues there
		// rather than at getCause.
		if(ex instanceof InvocationTargetException){
			InvocationTargetException iex = (InvocationTargetException)ex;
			return findBAException(iex.getTargetException());
		}
		return findBAException(ex.getCause());
	}

}
