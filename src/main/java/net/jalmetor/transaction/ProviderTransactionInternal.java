/*
 * Guice provider that builds a new TransactionImpl on each call, with the calling thread's current
 * transaction as parent (null at top level) and a uid from the UidGenerator.
 */
package net.jalmetor.transaction;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

import net.jalmetor.util.UidGenerator;

public class ProviderTransactionInternal implements Provider<TransactionInternal> {

	@Inject
	Injector _injector;

	@Inject
	UidGenerator _uidGenerator;

	@Override
	public TransactionInternal get() {
		TransactionInternal parent = (TransactionInternal) TransactionManager.getTransaction();

		// create a new transaction with the current as its parent
		TransactionInternal transaction = new TransactionImpl(parent, _uidGenerator.create(20));
		return transaction;
	}
}
