/*
 * Adds the lifecycle hooks that TransactionManager.run calls on the transaction it creates.
 */
package net.jalmetor.transaction;

public interface TransactionInternal extends Transaction {

	public void start();

	public void commit();

	public void rollback(Throwable th);

	public void finally_();
}
