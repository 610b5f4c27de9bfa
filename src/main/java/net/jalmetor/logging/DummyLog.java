/*
 * A Log that discards everything: isEnabled is always false, so every level method returns before
 * formatting, and getResolvedLevel reports OFF.
 */
package net.jalmetor.logging;

public class DummyLog	extends AbstractLog
	{
	public DummyLog()
		{
		super(null, "dummy");
		}

	public Level getAssignedLevel()
		{
		return null;
		}

	@Override
	public String getName()
		{
		// Returns null, not the "dummy" passed to the superclass.
		return null;
		}

	@Override
	public Log getParent()
		{
		return null;
		}

	@Override
	public Level getResolvedLevel()
		{
		return Level.OFF  ;
		}


	public Logger getRootLog()
		{
		return null;
		}

	@Override
	public boolean isEnabled(Level level)
		{
		return false;
		}

	@Override
	public void setLevel(Level level)
		{

		}

	@Override
	public Level getLevel()
		{
		return null;
		}

	@Override
	public <T> T getDelegate()
		{
		return null;
		}

	@Override
	public boolean isRootLog()
		{
		return false;
		}

	@Override
	protected void logImpl(Level level, String message, Throwable throwable)
		{

		}

	}
