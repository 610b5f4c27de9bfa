/*
 * Guice scope that keeps one instance per binding key in the current thread's transaction, stored
 * as an attribute named by key.toString(). An instance that is a Transaction.Listener is also
 * registered for the transaction's events. TransactionImpl looks attributes up only in its own
 * map, so a nested run builds its own instance.
 */
package net.jalmetor.transaction;

import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.Scope;

class ScopeImpl implements Scope {

	@Override
	public <T> Provider<T> scope(final Key<T> key, final Provider<T> unscoped) {
		return new Provider<T>() {
			@Override
			public T get() {
				String scopeObjectKey = key.toString();
				Transaction transaction = TransactionManager.getTransaction();
				if (transaction == null)
					throw new RuntimeException("no transaction in scope");
				T current = transaction.getAttribute(scopeObjectKey);
				if (current == null) {
					current = unscoped.get();

					// add to transaction
					transaction.setAttribute(scopeObjectKey, current);

					// make sure object is listening to transactions
					if (current instanceof Transaction.Listener) {
						transaction.events().addListener((Transaction.Listener) current);
					}
				}
				return current;
			}
		};
	}
}
