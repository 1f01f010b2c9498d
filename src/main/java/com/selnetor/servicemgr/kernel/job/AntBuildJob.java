/*
 * Runs an Ant build inside the current JVM. run loads the file named by buildFile into a new Ant
 * Project and sends its output at info level to System.out and System.err. It then executes target
 * or, when target is null, the project's default target.
 */
package com.selnetor.servicemgr.kernel.job;

import java.io.File;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * 运行一个Ant构建的job, 属性buildFile指定构建文件, target指定目标(不指定时运行默认目标)
 */
public class AntBuildJob extends ScheduledJob
{
	private String buildFile;

	private String target;

	/**
	 * 构建失败时抛出BuildException, 由WorkerThread记为JOB_ERROR
	 */
	public int run() throws Exception
	{
		File file = new File(buildFile);
		Project project = new Project();
		DefaultLogger logger = new DefaultLogger();
		logger.setOutputPrintStream(System.out);
		logger.setErrorPrintStream(System.err);
		logger.setMessageOutputLevel(Project.MSG_INFO);
		project.addBuildListener(logger);
		// Set before init and configureProject so that ${ant.file} already holds the absolute path
		// while the build file is parsed.
		project.setUserProperty("ant.file", file.getAbsolutePath());
		project.init();
		ProjectHelper.configureProject(project, file);
		// A target that was never set or was set to null falls back to the default target declared
		// in the build file.
		project.executeTarget(target == null ? project.getDefaultTarget() : target);
		return ScheduledJob.JOB_SUCCESS;
	}

	public String getBuildFile()
	{
		return buildFile;
	}

	public void setBuildFile(String buildFile)
	{
		this.buildFile = buildFile;
	}

	public String getTarget()
	{
		return target;
	}

	public void setTarget(String target)
	{
		this.target = target;
	}
}
