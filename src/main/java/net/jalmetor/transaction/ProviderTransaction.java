/*
 * Guice provider that returns the calling thread's current transaction, which is null outside
 * TransactionManager.run.
 */
package net.jalmetor.transaction;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class ProviderTransaction implements Provider<Transaction> {

	@Inject
	TransactionManager _transactionManager;

	@Override
	public Transaction get() {
		return TransactionManager.getTransaction();
	}
}
