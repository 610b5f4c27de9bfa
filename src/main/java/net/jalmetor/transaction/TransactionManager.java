/*
 * Keeps each thread's current transaction in a static ThreadLocal and runs callables inside a new
 * transaction, firing start, then commit or rollback, then finally_. Afterward the previous value
 * is restored, so a nested run returns to the enclosing transaction and a top-level run leaves
 * none behind.
 */
package net.jalmetor.transaction;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import java.util.concurrent.Callable;

import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.util.UidGenerator;

/**
 * Runs code within transactions, notifies their listeners and gives static access to the current transaction
 */
@Singleton
public class TransactionManager {

	static ThreadLocal<TransactionInternal> _transactions = new ThreadLocal<TransactionInternal>();

	Logger logger = LoggerHelper.getLogger();

	@Inject
	Injector _injector;

	@Inject
	UidGenerator _uidGenerator;

	@Inject
	protected TransactionManager() {}

	public <T> T run(final Callable<T> code) {
		return run(code, null);
	}

	public <T> T run(final Callable<T> code, final Transaction.Listener listener) {
		TransactionInternal saved = _transactions.get();
		// The new transaction is built before it is installed, so a provider that reads
		// getTransaction() sees the enclosing transaction and can use it as parent.
		TransactionInternal transaction = _injector.getInstance(TransactionInternal.class);
		try {
			_transactions.set(transaction);

			// Added before start() so the caller's listener also gets the start callback.
			if (listener != null)
				transaction.events().addListener(listener);

			transaction.start();

			T result = code.call();

			///////////////////////////////
			transaction.commit();
			///////////////////////////////

			return result;
		} catch (Throwable th) {
			try {
				// Failures from start, the callable or commit all reach this rollback; a failing
				// rollback is only logged, so the original throwable is what gets rethrown.
				transaction.rollback(th);
			} catch (Exception e) {
				logger.error("error rolling back transaction", e);
			}
			throw ExceptionPropagator.throwUnchecked(th);
		} finally {
			try {
				transaction.finally_();
			} catch (Exception e) {
				logger.error("error in transaction.finally", e);
			}
			// Runs after finally_ exceptions, which are only logged, so the thread's outer
			// transaction, or none, is current again.
			_transactions.set(saved);
		}
	}

	public static Transaction getTransaction() {
		return _transactions.get();
	}

	public static String getTransactionUid() {
		Transaction transaction = getTransaction();
		if (transaction != null)
			return transaction.uid();
		return null;
	}
}
