/*
 * Tracks registered house keepers through weak references and drives their daily rollover. The
 * first add schedules a job on the injected scheduler for one second after the coming local
 * midnight. Each run schedules the next one, prunes cleared entries and calls rollover on every
 * house keeper still alive. House keepers use the same scheduler field to submit their archiving
 * work.
 */
package net.jalmetor.logging;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.jalmetor.lang.ThreadScheduler;
import net.jalmetor.lang.TimeDuration;

@Singleton
public class HouseKeeperManager {
	private static Logger logger = LoggerHelper.getLogger();

	/**
	 * Weak references let a house keeper be collected without a remove call; cleared entries are
	 * pruned at each midnight run.
	 */
	final private Set<WeakReference<HouseKeeper>> houseKeepers_ = Collections.synchronizedSet(new HashSet<WeakReference<HouseKeeper>>());

	@Inject
	ThreadScheduler _threadScheduler;

	boolean _houseKeepingScheduled = false;

	@Inject
	private HouseKeeperManager() {
	}

	private void scheduleMidnightHouseKeeping() {
		// schedule 1 second after midnight
		_houseKeepingScheduled = true;
		GregorianCalendar cal = getTomorrowsDate();
		cal.add(Calendar.SECOND, 1);
		// The delay runs to tomorrow at 00:00:01, so at 22:30:00 it is 1 h 30 min 1 s.
		TimeDuration delay = new TimeDuration(cal.getTimeInMillis() - System.currentTimeMillis());
		logger.debug("scheduled midnight house keeping {} which is a delay of {}", cal.getTime(), delay);
		_threadScheduler.schedule("log-housekeeper", delay, new Runnable() {

			@Override
			public void run() {
				try {
					// The next run is scheduled before the rollovers, so a failing rollover does
					// not end the daily chain.
					scheduleMidnightHouseKeeping();
				} catch (Exception err) {
					logger.error("unable to schedule midnight house keeping", err);
				}
				// A null argument matches no live house keeper, so only cleared references are
				// removed here.
				cleanupHouseKeepers(null);
				for (Iterator iterator = houseKeepers_.iterator(); iterator.hasNext();) {
					WeakReference<HouseKeeper> hk = (WeakReference<HouseKeeper>) iterator.next();
					HouseKeeper houseKeeper = hk.get();
					if (houseKeeper != null)
						houseKeeper.rollover();
				}
			}
		});
	}

	void cleanupHouseKeepers(HouseKeeper forRemoval) {
		Set<WeakReference<HouseKeeper>> delete = new HashSet<>();
		for (WeakReference<HouseKeeper> hk : houseKeepers_) {
			HouseKeeper houseKeeper = hk.get();
			if (houseKeeper == null || houseKeeper == forRemoval)
				delete.add(hk);
		}
		houseKeepers_.removeAll(delete);
	}

	GregorianCalendar getTomorrowsDate() {
		GregorianCalendar date = getTodaysDate();
		date.add(Calendar.DAY_OF_MONTH, 1);
		date.getTime();
		return date;
	}

	/**
	 * Rebuilds the calendar from year, month and day only, which gives today's midnight in the
	 * default time zone.
	 */
	GregorianCalendar getTodaysDate() {
		GregorianCalendar date = new GregorianCalendar();
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH);
		int day = date.get(Calendar.DAY_OF_MONTH);
		return new GregorianCalendar(year, month, day);
	}

	void moveFile(File from, File to) {
		if (!to.getParentFile().exists())
			to.getParentFile().mkdirs();

		// A rename is tried first; otherwise the bytes are copied, and the source is deleted only
		// after the copy finishes without an IOException.
		if (from.renameTo(to))
			return;

		FileInputStream fin = null;
		FileOutputStream fout = null;
		try {
			fin = new FileInputStream(from);
			fout = new FileOutputStream(to);
			byte[] buffer = new byte[10000];
			int c;
			while ((c = fin.read(buffer)) != -1)
				fout.write(buffer, 0, c);
		} catch (IOException ee) {
			throw new RuntimeException(ee);
		} finally {
			try {
				if (fin != null)
					fin.close();
			} catch (Exception err) {
			}
			try {
				if (fout != null)
					fout.close();
			} catch (Exception err) {
			}
		}
		from.delete();
	}

	public void add(HouseKeeper houseKeeper) {
		houseKeepers_.add(new WeakReference<>(houseKeeper));
		if (!_houseKeepingScheduled) {
			_houseKeepingScheduled = true;
			scheduleMidnightHouseKeeping();
		}
	}

	public void remove(HouseKeeper houseKeeper) {
		cleanupHouseKeepers(houseKeeper);
	}
}
