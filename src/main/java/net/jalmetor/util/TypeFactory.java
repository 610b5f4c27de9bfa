/*
 * Turns a source value into an object by asking the registered handlers, in registration order,
 * which one accepts the source. It remembers that choice per source in a map and then lets the
 * chosen handler build the instance.
 */
package net.jalmetor.util;

import java.util.List;
import java.util.Map;

import net.jalmetor.collections.ListX;
import net.jalmetor.collections.MapX;

public class TypeFactory<TReturnedType, TSourceType>
	{
	
	List<Handler<TReturnedType, TSourceType>> _handlers=ListX.create();
	Map<TSourceType, Handler<TReturnedType, TSourceType>> _resolvedHandlers=MapX.create();
	boolean _throwNotFoundException=false;
	
	public void registerHandler(Handler<TReturnedType, TSourceType> handler){_handlers.add(handler);}
	public void setResolution(TSourceType source, Handler<TReturnedType, TSourceType> handler){_resolvedHandlers.put(source, handler);}
		
	public TReturnedType getInstance(TSourceType source)
		{
		Handler<TReturnedType, TSourceType> handler=_resolvedHandlers.get(source);
		
		if(handler==null)
			{
			// The first registered handler that accepts the source wins, so registration order
			// matters; setResolution can pin a handler ahead of this search.
			for(Handler<TReturnedType, TSourceType> checkHandler:_handlers)
				{
				if(checkHandler.canHandleSource(source))
					{
					handler=checkHandler;
					setResolution(source, handler);
					break;
					}
				}
			}
		
		// Without the flag, an unmatched source yields null; unmatched sources are not cached, so
		// the handlers are asked again on the next lookup.
		if(handler==null && _throwNotFoundException)
			{
			throw new RuntimeException("unable to find handler for " + source);
			}
		
		if(handler!=null)
			{
			// createInstance runs on every lookup; only the handler choice is cached.
			return handler.createInstance(source);
			}
		return null;
		}
	
	
	public interface Handler<TReturnedType, TSourceType>
		{
		boolean canHandleSource(TSourceType source);
		TReturnedType createInstance(TSourceType source);
		}
	
	
	public void setThrowNotFoundException(boolean throwNotFoundException)
		{
		_throwNotFoundException=throwNotFoundException;
		}
	
	
	}
