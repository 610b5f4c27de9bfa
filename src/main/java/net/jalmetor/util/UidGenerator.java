/*
 * Builds random identifiers from letters and digits with SecureRandom, always putting a letter
 * first.
 */
package net.jalmetor.util;

import com.google.inject.Singleton;

import java.security.SecureRandom;
import java.util.Random;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

@Singleton
public class UidGenerator
	{
	
	Logger logger=LoggerHelper.getLogger(getClass());
	
	String _chars="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	UidRandom _randomizer=new UidRandom();
	
	public String create(int lengthInCharacters)
		{
		StringBuilder b=new StringBuilder();
		int charsLen=_chars.length();
		while (b.length()==0) //first character must be a letter
			{
			// next(6) gives 0 to 63; 62 and 63 are redrawn, so each of the 62 characters is
			// equally likely.
			int ch=_randomizer.next(6);
			if (ch>=charsLen)
				{
				continue;
				}
			
			char chCh=_chars.charAt(ch);
			if (Character.isLetter(chCh))
				{
				b.append(chCh);
				}
			}
		// The first letter is always added, so a requested length of 0 or 1 still yields one
		// character.
		while (b.length()<lengthInCharacters)
			{
			int ch=_randomizer.next(6);
			if (ch>=charsLen)
				{
				continue;
				}
			b.append(_chars.charAt(ch));
			}
		return b.toString();
		}
	
	class UidRandom extends Random
		{
		private static final long serialVersionUID=-2370004167069347830L;
		private final SecureRandom _secureRandom=new SecureRandom();
		public int next(int i)
			{
			// Keeps the top i bits of a random int; for i=6 it shifts right by 26, giving 0 to 63.
			return _secureRandom.nextInt() >>> (32 - i);
			}
		}
	
	}
