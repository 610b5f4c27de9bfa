/*
 * Runs an external command line through an Ant exec task and keeps its captured output, error text
 * and exit code for later calls. Setters configure the next run. execute builds a fresh standalone
 * Ant project, hands the settings to the task and runs it, then reads the results back from
 * project properties unless the process was spawned. With the fail flag set, a non-zero exit code
 * becomes a RuntimeException.
 */
package net.jalmetor.lang;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.newfile.Directory;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.ExecTask;
import org.apache.tools.ant.types.Commandline;

public class Executor {

	private static final Logger logger=LoggerHelper.getLogger(Executor.class);
	private String commandLine_;
	/**
	 * The default working directory is ".", resolved to a canonical file at each execute.
	 */
	private Directory currentDirectory_=new Directory(".");
	private boolean spawn_=false;
	private String lastOutput_;
	private String lastError_;
	/**
	 * Null until a non-spawned execute completes, and reset to null after a spawned one.
	 */
	private Integer lastResult_;
	private boolean failOnNonZeroResult_=false;
	private TimeDuration timeout_;
	private String inputString_;

	public TimeDuration getTimeout() {
		return timeout_;
	}
	
	// pipes the string to stdin
	public String getInputString() {
		return inputString_;
	}

	public void setInputString(String inputString) {
		inputString_ = inputString;
	}

	public void setTimeout(TimeDuration timeout) {
		timeout_ = timeout;
	}

	public void setCurrentDirectory(Directory currentDir) {
		currentDirectory_ = currentDir;
	}

	public void setCommandLine(String commandLine) {
		commandLine_ = commandLine;
	}

	public String getLastError(){
		return lastError_;
	}
	
	public String getCommandLine() {
		return commandLine_;}

    public void setSpawn(boolean spawn) {
        spawn_ = spawn;
    }

	public String getLastOutput() {
		return lastOutput_;}
	
	public int getLastResult() {
		// Unboxes lastResult_, so it needs a preceding non-spawned execute; otherwise the null
		// value throws NullPointerException.
		return lastResult_;}
	
	public void execute() {
		// A new task and project on each call, since Ant properties cannot be overwritten once set
		// and each run must publish fresh output, error and result values.
		ExecutorImpl ei=new ExecutorImpl();
		logger.debug("running "+commandLine_);
		// Ant's Commandline splits the string into the executable and its arguments.
		ei.setCommand(new Commandline(commandLine_));
		ei.setDir(currentDirectory_.asCanonicalFile());
		ei.setVMLauncher(true);

        if (timeout_ != null) {
			ei.setTimeout(new Long(timeout_.inMilliseconds()));
		}
		ei.setSpawn(spawn_);
        // Output capture, the result property and the failure check apply only to a waited-for
        // process; a spawned one runs detached.
        if (!spawn_) {
            ei.setFailIfExecutionFails(true);
            ei.setOutputproperty("output");
            ei.setErrorProperty("error");
            ei.setResultProperty("result");
        }
		if (inputString_ != null) {
			ei.setInputString(inputString_);
		}
		ei.execute();
		if (spawn_) {
		    lastOutput_ = null;
		    lastResult_ = null;
            lastError_ = null;

		} else {
		    lastError_ = ei.getProject().getProperty("error");
		    lastOutput_ = ei.getProject().getProperty("output");
		    // The result property holds the exit code as decimal text.
		    lastResult_ = new Integer(ei.getProject().getProperty("result"));
		    if (failOnNonZeroResult_ && lastResult_.intValue() != 0) {
		        throw new RuntimeException("result of " +lastResult_ +" is non-zero   output is \n"+lastOutput_);
	        }
		}
	}
    
    
    class ExecutorImpl extends ExecTask {


        /**
         * Init, a task name and type, and an owning target let the ExecTask run outside any build
         * file.
         */
        public ExecutorImpl() {
            Project p = new Project();
            setProject(p);
            p.init();
            setTaskType("exec");
            setTaskName("exec");
            setOwningTarget(new Target());

        }
    }

  
    public boolean isFailOnNonZeroResult() {
        return failOnNonZeroResult_;
    }

    public void setFailOnNonZeroResult(boolean fail) {
        failOnNonZeroResult_ = fail;
    }

    /**
     * Logs both captured streams at trace level, skipping blank ones, or a single note when both
     * are blank.
     */
    public void logResults() {
		boolean found=false;
		if (StringX.isNotBlank(lastOutput_)) {
			logger.trace("stdout\n{}",lastOutput_);
			found=true;
		}
		
		if (StringX.isNotBlank(lastError_)) {
			logger.trace("stderr\n{}", lastError_);
			found=true;
		}
		if (!found) {
			logger.trace("no stdout or stderr output");
		}
	}

	

}
