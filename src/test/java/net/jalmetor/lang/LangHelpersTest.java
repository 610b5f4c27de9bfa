/*
 * Covers the small value and utility classes. These include parsed measures (TimeDuration,
 * ByteSize, Throughput, Money), stop watches, exception helpers and memoizing proxies. They also
 * include type-dispatch factories and string, number, thread and logging helpers. Checks that
 * depend on log output run inside a LogCapturingTransaction: run executes runImpl, and the
 * captured events are then searched as text.
 */
package net.jalmetor.lang;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.guice.LifeCycleManager;
import net.jalmetor.logging.Level;
import net.jalmetor.logging.LogCapturingTransaction;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.util.BigDecimalX;
import net.jalmetor.util.StringJoiner;
import net.jalmetor.util.TypeFactory;
import net.jalmetor.util.UidGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LangHelpersTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void measuresFromText() {
		TimeDuration d = new TimeDuration("1h 30m");
		// 1 hour plus 30 minutes is 90 minutes, and toString gives the original text back.
		assertEquals(90.0, d.inMinutes(), 0);
		assertEquals("1h 30m", d.toString());
		assertEquals("1 hour 30 minutes", d.asVerboseText());
		assertEquals(2500, new TimeDuration("2.5 secs").inMilliseconds());
		assertEquals(TimeDuration.MAX, new TimeDuration("forever"));
		assertTrue(new TimeDuration("1d").greaterThan(new TimeDuration("23h")));
		// -300000 ms is minus five minutes, and abs drops the sign.
		assertEquals(new TimeDuration("5m"), new TimeDuration(-300000).abs());
		try {
			// Numbers written as words are rejected.
			new TimeDuration("ten minutes");
			fail();
		} catch (RuntimeException expected) {
		}
		ByteSize size = new ByteSize("10MB");
		// Binary units: 10 × 1024 × 1024 = 10485760 bytes, and 1536 KB / 1024 = 1.5 MB.
		assertEquals(10485760, size.inBytes());
		assertEquals(1.5, new ByteSize("1536 KB").inMegabytes(), 0);
		assertEquals("10 MB", size.toString());
		Throughput rate = size.asThroughput(new TimeDuration("4s"));
		// 10 MB over 4 s is 2.5 MBps, and 0.5 MBps equals 512 KBps, so the two-part text parses to
		// the same rate.
		assertEquals("2.5 MBps", rate.toString());
		assertEquals(new Throughput("2 MBps 512 KBps"), rate);

		Money money = new Money("$1,234.565");
		// The half cent in 1,234.565 rounds up, giving .57.
		assertEquals("$1,234.57", money.toString());
		assertEquals(new Money("1244.57"), money.add(new Money(10.0)));
		// 10 / 3 is cut to cents, giving 3.33.
		assertEquals(new Money("3.33"), new Money("10").divide(3));
		assertEquals(new Money("-2.47"), new Money(2.47).subtract(new Money(4.94)));
		assertEquals(new Money("4.94"), new Money(2.47).multiply(2));
		assertTrue(Money.ZERO.isZero());
		// Money(5) and "5.00" are equal and share a hash, so the set holds one element.
		assertEquals(Set.of(new Money("5")), new HashSet<Money>(List.of(new Money(5), new Money("5.00"))));
		assertEquals(new BigDecimal("0.75"), BigDecimalX.getDecimalPart(new BigDecimal("10.75")));
		assertEquals("25%", BigDecimalX.getPercentageAsString(1, 4));
		assertEquals("-1,234,567.89", BigDecimalX.formatCommas(new BigDecimal("-1234567.89")));
	}

	@Test
	public void stopWatches() {
		StopWatch watch = new StopWatch("watch", Level.INFO);
		ThreadX.sleep(30);
		assertTrue(watch.elapsed().inMilliseconds() >= 30);
		// stopStart returns the lap and restarts the watch, so the following stop measures only
		// the short time since.
		assertTrue(watch.stopStart("lap").inMilliseconds() >= 30);
		assertTrue(watch.stop().inMilliseconds() < 30);
		assertFalse(watch.isStarted());
		try {
			// Stopping a watch that is not running throws.
			watch.stop();
			fail();
		} catch (RuntimeException expected) {
		}
		NanosStopWatch nanos = new NanosStopWatch();
		ThreadX.sleep(20);
		nanos.stop();
		// Starting after a stop resumes the count on top of the 20 ms already recorded.
		nanos.start();
		ThreadX.sleep(20);
		// stop returns the running total
		assertTrue(nanos.stop().inMilliseconds() >= 40);
		nanos.start();
		assertTrue(nanos.reset().inMilliseconds() >= 40);
		// reset leaves the watch stopped at zero; resetStart runs it again
		assertFalse(nanos.isStarted());
		assertEquals(0, nanos.elapsed().inMilliseconds());
		nanos.resetStart();
		assertTrue(nanos.stop().inMilliseconds() < 40);
	}

	static Throwable deeper(int depth) {
		// Each level adds one frame, so deeper(3) holds four deeper frames above its caller.
		return depth == 0 ? new IllegalStateException("deep") : deeper(depth - 1);
	}

	@Test
	public void exceptions() throws Exception {
		IOException io = new IOException("io");
		// A checked exception is wrapped with the original as its cause, while an unchecked one
		// comes back unchanged.
		assertSame(io, ExceptionPropagator.wrap(io).getCause());
		IllegalStateException ise = new IllegalStateException(new RuntimeException(io));
		assertSame(ise, ExceptionPropagator.wrap(ise));
		// The root cause is the innermost cause, here the IOException.
		assertSame(io, ExceptionPropagator.getRootCause(ise));
		assertEquals("context", ExceptionPropagator.wrap("context", io).getMessage());
		try {
			// Errors are rethrown rather than wrapped.
			ExceptionPropagator.wrap(new OutOfMemoryError());
			fail();
		} catch (OutOfMemoryError expected) {
		}
		try {
			// throwUnchecked throws the IOException itself, not a wrapper.
			throw ExceptionPropagator.throwUnchecked(io);
		} catch (Exception e) {
			assertSame(io, e);
		}

		assertTrue(ThrowableX.getStackTrace(ise).contains("Caused by: java.io.IOException: io"));
		Throwable deep = deeper(3);
		// One header line, the four deeper frames and this method's frame make 6 lines.
		String trimmed = ThrowableX.trimCommonStackTrace(deep);
		// the frames of deeper() and this method only
		assertEquals(6, trimmed.split("\n").length);
		assertTrue(trimmed.startsWith("java.lang.IllegalStateException: deep\n\tat net.jalmetor.lang.LangHelpersTest.deeper"));
		// every frame of the shorter stack is shared
		Throwable shorter = new Throwable();
		// The frames from index 4 on start at this method. Trimming against them leaves the header
		// and the four deeper frames, 5 lines; trimming against itself leaves only the header.
		shorter.setStackTrace(java.util.Arrays.copyOfRange(deep.getStackTrace(), 4, deep.getStackTrace().length));
		assertEquals(5, ThrowableX.trimCommonStackTrace(deep, shorter).split("\n").length);
		assertEquals(1, ThrowableX.trimCommonStackTrace(deep, deep).split("\n").length);
		// The anonymous subclass is the first in this file, hence LangHelpersTest$1, and it holds
		// a field whose type is not serializable. The returned exception still serializes and
		// names that class in its message.
		Exception safe = ThrowableX.makeSafelySerializableException(new IllegalStateException("x") { Object unserializable = new Object(); });
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(safe);
		assertTrue(safe.getMessage().contains("LangHelpersTest$1: x"));

		LogCapturingTransaction tx = new LogCapturingTransaction() {
			protected void runImpl() throws Exception {
				// The exception escapes a thread that belongs to an ExceptionGroup and is expected
				// to appear in the captured events; join waits until the thread has ended.
				Thread t = new Thread(new ExceptionGroup("group"), () -> { throw new IllegalStateException("escaped"); });
				t.start();
				t.join();
			}
		};
		tx.run();
		assertTrue(tx.getEventsAsString().contains("escaped"));
	}

	/**
	 * The interface behind the proxies. echo tags its argument with the running call count, so a
	 * cached answer shows up as a stale number.
	 */
	public interface Service {
		String echo(String s);
		Object nothing();
		void touch();
	}

	@Test
	public void memoizingProxies() {
		AtomicInteger calls = new AtomicInteger();
		Service delegate = new Service() {
			public String echo(String s) { calls.incrementAndGet(); return s + calls; }
			public Object nothing() { calls.incrementAndGet(); return null; }
			public void touch() { calls.incrementAndGet(); }
		};
		Service memo = Memoizer.memoize(delegate, Service.class);
		assertEquals("a1", memo.echo("a"));
		assertEquals("a1", memo.echo("a"));
		assertEquals("b2", memo.echo("b"));
		assertNull(memo.nothing());
		assertNull(memo.nothing());
		memo.touch();
		memo.touch();
		// Seven proxied calls reach the delegate five times: once per distinct echo argument, and
		// three times for the two nothing and two touch calls together.
		assertEquals(5, calls.get());

		calls.set(0);
		CachingInvocationHandler handler = new CachingInvocationHandler(delegate);
		Service caching = (Service) Proxy.newProxyInstance(Service.class.getClassLoader(), new Class<?>[] { Service.class }, handler);
		assertEquals("a1", caching.echo("a"));
		assertEquals("a1", caching.echo("a"));
		assertNull(caching.nothing());
		assertNull(caching.nothing());
		assertEquals(caching.hashCode(), caching.hashCode());
		handler.clearCache();
		// a3 shows only two delegate calls since the reset, the first echo and one nothing, so the
		// null result was cached as well.
		assertEquals("a3", caching.echo("a"));
		// the delegate's own exception reaches the caller
		IOException io = new IOException("io");
		Callable<?> failing = (Callable<?>) Proxy.newProxyInstance(Callable.class.getClassLoader(), new Class<?>[] { Callable.class },
				new CachingInvocationHandler((Callable<?>) () -> { throw io; }));
		try {
			failing.call();
			fail();
		} catch (Exception e) {
			assertSame(io, e);
		}
	}

	/**
	 * Accepts any Number type; IntegerManager narrows this to Integer alone.
	 */
	static class NumberManager implements TypeManager {
		public boolean canManageType(Class<?> c) { return Number.class.isAssignableFrom(c); }
	}
	static class IntegerManager extends NumberManager {
		public boolean canManageType(Class<?> c) { return c == Integer.class; }
	}

	@Test
	public void typeDispatch() {
		TypeManagerFactory<NumberManager> factory = TypeManagerFactory.create();
		factory.addManager(NumberManager.class);
		assertEquals(NumberManager.class, factory.getManager(Integer.class).getClass());
		// the newest manager is asked first, and adding one clears the resolved answers
		factory.addManager(new IntegerManager());
		// getManager also takes an instance and resolves it by its class.
		assertEquals(IntegerManager.class, factory.getManager(7).getClass());
		// IntegerManager rejects Long, so the older NumberManager answers.
		assertEquals(NumberManager.class, factory.getManager(Long.class).getClass());
		assertNull(factory.getManager(String.class));
		try {
			// With true, a type without a manager throws instead of giving null.
			factory.getManager(String.class, true);
			fail();
		} catch (RuntimeException expected) {
		}

		TypeFactory<String, Object> types = new TypeFactory<String, Object>();
		types.registerHandler(handler(o -> o instanceof Number, o -> "number " + o));
		types.registerHandler(handler(o -> true, o -> "other " + o));
		// Both handlers accept 1, and the number handler, registered first, wins.
		assertEquals("number 1", types.getInstance(1));
		assertEquals("other x", types.getInstance("x"));
		// A fixed resolution for the source 2 takes over even though its handler's canHandleSource
		// returns false.
		types.setResolution(2, handler(o -> false, o -> "two"));
		assertEquals("two", types.getInstance(2));
	}

	/**
	 * Builds a handler from two lambdas, one for the acceptance test and one for creation.
	 */
	static TypeFactory.Handler<String, Object> handler(Function<Object, Boolean> can, Function<Object, String> create) {
		return new TypeFactory.Handler<String, Object>() {
			public boolean canHandleSource(Object source) { return can.apply(source); }
			public String createInstance(Object source) { return create.apply(source); }
		};
	}

	@Test
	public void smallHelpers() throws Exception {
		assertTrue(StringX.contains("aab", "ab") && StringX.contains("XaB", "ab", true));
		// An end index past the length is clamped.
		assertEquals("bc", StringX.safeSubstring("abc", 1, 10));
		// Matches do not overlap, so "aaaa" holds "aa" twice rather than three times.
		assertEquals(2, StringX.countOccurences("aaaa", "aa"));
		assertEquals("1,234,567", StringX.formatCommas(1234567));
		assertEquals("  a\n  b", StringX.indent("  ", "a\nb"));
		assertEquals("a, c", StringX.join(new Object[] { "a", "c" }, ", "));
		// Every capital starts a new word, so URL becomes U R L.
		assertEquals("get U R L", StringX.camelCaseToEnglish("getURL"));
		assertEquals("x", StringX.stripQuotes("'x'"));
		assertEquals("1.2.3", RegexX.replaceAll("1-2-3", "(\\d)-", "$1."));
		assertEquals("1.2-3", RegexX.replaceFirst("1-2-3", "-", "."));
		assertTrue(RegexX.test("abc123", "\\d+"));
		assertEquals(-123456789, IntegerX.fromBytes(IntegerX.toBytes(-123456789)));
		// MAX_VALUE against -1 gives 1 even though a plain subtraction would overflow.
		assertEquals(1, IntegerX.compareTo(Integer.MAX_VALUE, -1));
		// The order is big-endian: the low byte of 1L is the last of eight.
		assertEquals(1, LongX.toBytes(1L)[7]);
		assertNull(LongX.parseLong(null));
		assertEquals(1, LongX.compareTo(Long.MAX_VALUE, -1));
		assertEquals(-1, LongX.compareTo(Long.MIN_VALUE, 1));
		// Pairs with equal parts, nulls included, are equal and share a hash.
		assertEquals(Set.of(Pair.create("a", null)), new HashSet<Object>(List.of(Pair.create("a", null), new Pair<String, Object>("a", null))));
		Randomizer random = new Randomizer();
		for (int i = 0; i < 100; i++) {
			int n = random.nextInt(5, 8);
			assertTrue(n >= 5 && n < 8);
		}
		// An empty list gives null rather than throwing.
		assertNull(random.getItem(List.of()));
		// Nulls are skipped by default; the second form prints them as "null".
		assertEquals("a|c", new StringJoiner(new Object[] { "a", null, "c" }, "|").toString());
		assertEquals("a|null", new StringJoiner(java.util.Arrays.asList("a", null), "|", true, null).toString());
		String ids = "";
		for (int i = 0; i < 100; i++) {
			String id = new UidGenerator().create(30);
			assertTrue(id.length() == 30 && Character.isLetter(id.charAt(0)));
			ids += id;
		}
		assertTrue(ids.contains("c"));
		assertTrue(SystemX.isJDK5OrGreater());
		assertTrue(SystemX.identityToString(ids).startsWith("java.lang.String@"));
		// an interrupt ends the sleep and stays visible to the caller
		Thread.currentThread().interrupt();
		SystemX.sleep(10000);
		// Thread.interrupted both checks the flag and clears it, so the rest of the test runs
		// uninterrupted.
		assertTrue(Thread.interrupted());
		assertTrue(ThreadX.getAllThreads().contains(Thread.currentThread()));

		ThreadGroupLocal<String> local = new ThreadGroupLocal<String>();
		ThreadGroup parent = new ThreadGroup("parent");
		local.set("shared", parent);
		Callable<String> read = () -> local.get();
		// A value set on a parent group is seen from a child group while recursion is on; with
		// recursion off, the child group sees nothing.
		assertEquals("shared", runIn(new ThreadGroup(parent, "child"), read));
		local.setRecurseThreadGroups(false);
		assertNull(runIn(new ThreadGroup(parent, "child2"), read));
		// The greatest parent is the root thread group.
		assertEquals(ThreadX.getRootThreadGroup(), local.getGreatestParent(parent));

		System.setProperty("user.home", tmp.getRoot().getPath());
		System.setProperty("app.name", "helpers");
		// DEBUG level lets MemoryUsage's repeated reports reach the captured events.
		LoggerHelper.getLogger(MemoryUsage.class).setLevel(Level.DEBUG);
		LogCapturingTransaction tx = new LogCapturingTransaction() {
			protected void runImpl() throws Exception {
				MemoryUsage.logitRepeatedlyGui(new TimeDuration("50ms"));
				DependencyInjector.getInstance(LifeCycleManager.class).config.fire();
				// Polls up to 100 × 50 ms for a report that contains max=.
				for (int i = 0; i < 100 && !getEventsAsString().contains("max="); i++)
					Thread.sleep(50);
			}
		};
		tx.run();
		assertTrue(tx.getEventsAsString().contains("max="));
	}

	static <T> T runIn(ThreadGroup group, Callable<T> callable) throws Exception {
		// A one-element array carries the result out of the lambda, and join makes it visible
		// here.
		Object[] result = new Object[1];
		Thread t = new Thread(group, () -> {
			try {
				result[0] = callable.call();
			} catch (Exception e) {
				// run cannot throw checked exceptions, so a failure is rethrown unchecked inside
				// the worker thread rather than here.
				throw new RuntimeException(e);
			}
		});
		t.start();
		t.join();
		@SuppressWarnings("unchecked") T value = (T) result[0];
		return value;
	}
}
