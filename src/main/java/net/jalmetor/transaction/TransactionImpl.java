/*
 * Holds one transaction's uid, parent link, attribute map and listener registry.
 * TransactionManager.run drives it through start, then commit, then rollback (also when commit
 * throws), then finally_. Each of these passes the event manager's safeDispatch a visitor that
 * calls the matching Listener callback with this transaction.
 */
package net.jalmetor.transaction;

import java.util.Map;

import net.jalmetor.collections.MapX;
import net.jalmetor.lang.Visitor;
import net.jalmetor.swing.EventManager;

public class TransactionImpl implements TransactionInternal {

	final EventManager<Listener> _events = EventManager.create();

	/**
	 * Attributes are local to this transaction; getAttribute never falls back to the parent.
	 */
	final Map<String, Object> _attributes = MapX.create();

	final TransactionInternal _parent;

	final String _uid;

	public TransactionImpl(final TransactionInternal parent, final String uid) {
		_parent = parent;
		_uid = uid;
	}

	@Override
	public Transaction parent() {
		return _parent;
	}

	@Override
	public EventManager<Listener> events() {
		return _events;
	}

	@Override
	public String uid() {
		return _uid;
	}

	@Override
	public void setAttribute(final String key, final Object object) {
		_attributes.put(key, object);
	}

	@Override
	public <T> T getAttribute(final String key) {
		// The cast to T is unchecked, so a type mismatch surfaces as a ClassCastException where
		// the caller uses the value, and a missing key gives null.
		return (T) _attributes.get(key);
	}

	@Override
	public void commit() {
		_events.safeDispatch(new Visitor<Transaction.Listener>() {
			@Override
			public void visit(final Transaction.Listener listener) {
				listener.commit(TransactionImpl.this);
			}
		});
	}

	@Override
	public void rollback(final Throwable th) {
		_events.safeDispatch(new Visitor<Transaction.Listener>() {
			@Override
			public void visit(final Transaction.Listener listener) {
				listener.rollback(TransactionImpl.this, th);
			}
		});
	}

	@Override
	public void finally_() {
		_events.safeDispatch(new Visitor<Transaction.Listener>() {
			@Override
			public void visit(final Transaction.Listener listener) {
				listener.finally_(TransactionImpl.this);
			}
		});
	}

	@Override
	public void start() {
		_events.safeDispatch(new Visitor<Transaction.Listener>() {
			@Override
			public void visit(final Transaction.Listener listener) throws Exception {
				listener.start(TransactionImpl.this);
			}
		});
	}
}
