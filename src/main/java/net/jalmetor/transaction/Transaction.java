package net.jalmetor.transaction;

import com.google.inject.Scope;

import net.jalmetor.swing.EventManager;

public interface Transaction {

	/**
	 * Scope provider that can store scalar objects in the transaction and returns a new scalar that manages
	 * the provided unscoped provider.get() object's lifecycle the same as the transaction.
	 * 
	 * This also adds any "scoped object" that implements the transaction listener to the transaction
	 * events.
	 */
	public static final Scope Scope = new ScopeImpl();

	/**
	 * @return the current transaction's event manager
	 */
	public EventManager<Listener> events();

	/**
	 * @return the current transaction's unique id
	 */
	public String uid();

	/**
	 * Attaches a "scalar" object to the current transaction using a common key
	 * 
	 * @param key
	 * @param object
	 */
	public void setAttribute(String key, Object object);

	/**
	 * Retrieves a "scalar" object associated with this transaction by its key.
	 * 
	 * @param key
	 */
	public <T> T getAttribute(String key);

	public Transaction parent();

	public static class Adapter implements Listener {
		public void start(final Transaction transaction) {}

		public void commit(final Transaction transaction) {}

		@Override
		public void finally_(final Transaction transaction) {}

		@Override
		public void rollback(final Transaction transaction, final Throwable throwable) {}
	}

	public interface Listener {

		/**
		 * Executed before the transaction closure
		 * 
		 * @param transaction
		 */
		public void start(final Transaction transaction);

		/**
		 * Executed on successful completion of the transaction closure
		 * 
		 * @param transaction
		 */
		public void commit(final Transaction transaction);

		/**
		 * Executed on any exception from the transaction closure or the commit
		 * 
		 * @param transaction
		 */
		public void rollback(final Transaction transaction, Throwable exception);

		/**
		 * Executed always after the commit and rollback methods
		 * 
		 * @param transaction
		 */
		public void finally_(final Transaction transaction);
	}

}
