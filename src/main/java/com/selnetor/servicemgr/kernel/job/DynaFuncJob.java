/*
 * Runs the BeanShell source in script with a new Interpreter on each run, with this job bound to
 * the variable job, and logs the evaluated result through info.
 */
package com.selnetor.servicemgr.kernel.job;

import bsh.Interpreter;

/**
 * 动态执行一段代码的job
 * 属性script中的BeanShell代码, 代码中可用job引用本job
 */
public class DynaFuncJob extends ScheduledJob {

	private String script;

	/**
	 * 代码出错时抛出EvalError, 由WorkerThread记为JOB_ERROR
	 */
	@Override
	public int run() throws Exception
	{
		Interpreter interpreter = new Interpreter();
		interpreter.set("job", this);
		Object o = interpreter.eval(script);
		// info writes at debug level, so the result shows only when debug logging is enabled.
		this.info("执行结果:" + o);
		return ScheduledJob.JOB_SUCCESS;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}
}
