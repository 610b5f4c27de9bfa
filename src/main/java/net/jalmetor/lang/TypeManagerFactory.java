package net.jalmetor.lang;

import com.google.inject.Singleton;

import java.util.List;
import java.util.Map;

import net.jalmetor.bean.converters.Converter;
import net.jalmetor.collections.ListX;
import net.jalmetor.collections.MapX;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

@Singleton
public class TypeManagerFactory<T extends TypeManager> {
	private static final Logger logger = LoggerHelper.getLogger();

	private List<T> _managerList = ListX.create();
	/**
	 * Cache of class-to-manager answers. Only found managers are stored; misses are looked up
	 * again each time.
	 */
	private Map<Class<?>,T> _resolvedManagers = MapX.create();

	public List<T> getManagers() { return _managerList; }

	public void addManager ( Class<T> typeManagerClazz ) {
		try {
			// NoClassDefFoundError is an Error, not an Exception, so it needs its own catch. It is
			// logged only at trace level.
			addManager(typeManagerClazz.newInstance());
		} catch ( NoClassDefFoundError ncdfe ) {
			logger.trace("{} not loaded as a manager because one of the classes it needs/handles is not found in the classpath",typeManagerClazz.getName());
		} catch ( Exception throwable ) {
			logger.warn("unable to load manager {}",typeManagerClazz.getName(),throwable);
		}
	}

	/**
	 * use this if you want to specify a manager that needs different configuration than the default no-args
	 * ctor will provide (for example, custom-delimiters on a CharSeparated manager). The manager that you
	 * specify will be looked at before any others (because you specify it by hand). This method will still
	 * remember to add the manager to the manager list so it will become part of getManagers().
	 */
	public void addManager ( T typeManager ) {
		_managerList.add(typeManager);
		// Clearing the cache is required: a cached answer could otherwise hide the newer manager.
		_resolvedManagers.clear(); // because the new one, being last, will take precedence, forcing a re-resolve of anything we've evaluated already
	}
	
	/** 
	 * Get a manager for a given class.  Default behavior is to return null, but you can specify that an exception 
	 * be thrown if no manager is found.
	 */
	public T getManager ( Class<?> clazz, boolean throwExceptionIfMissing ) {
		if ( _resolvedManagers.containsKey(clazz)) {
    		return _resolvedManagers.get(clazz);
    	}

		// Newest managers take precedence over earliest managers. If a higher level
		// manager also handles a lower level type, then that higher level manager
		// get's to handle it.
		for ( int i = _managerList.size()-1; i >= 0; i-- ) {
			T manager = _managerList.get(i);
			if ( manager.canManageType(clazz) ) {
				_resolvedManagers.put(clazz,manager);
				return manager;
			}
		}
		// Misses are not cached, so a manager added later can still be found.
		if ( throwExceptionIfMissing ) 
			throw new RuntimeException( "cannot find converter for "+clazz);
    	return null;
    }
	/**
	 * Return the manager that is responsible for a certain type of object.
	 */
	public T getManager(Object bean) { return getManager(bean.getClass()); }
	/**
	 * Return the manager that is responsible for a certain type of class.
	 */
	public T getManager(Class<?> clazz) { return getManager(clazz, false ); }

	/**
	 * Index in the manager list: higher means added later and checked earlier. Returns -1 if the
	 * converter is not registered.
	 */
	public int getManagerPriority ( Converter<?> converter ) { return _managerList.indexOf(converter); }

	public static <T extends TypeManager> TypeManagerFactory<T> create() { return new TypeManagerFactory<T>(); }

}
