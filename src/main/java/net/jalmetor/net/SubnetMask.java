package net.jalmetor.net;

import java.net.Inet4Address;
import java.net.InetAddress;

/**
 *  Provides the ability to test IP addresses against a (very) simple subnet mask.
 */
public class SubnetMask
   {
   /**
    * Bit weights from most to least significant, so each byte becomes 8 characters in network
    * order.
    */
   static final int[] _powersOf2 = new int[]
      {
      128, 64, 32, 16, 8, 4, 2, 1
      };
   String _addressString;

   InetAddress _inetAddress;

   int _bitCount;

   String _bitString;

   /** Constructs a subnet mask based on the string, which can either be an address
   (127.0.0.1) or a CIDR address (127.0.0.1/8).  If an address is specified then it
   is treated as a /32.
    */
   public SubnetMask(final String addressOrCidr)
      {
      if (addressOrCidr.contains("/"))
         {
         _addressString = addressOrCidr.split("/")[0];
         // The prefix length must lie between 0 and the address's bit count (32 for IPv4), or
         // asBitString throws.
         _bitCount = Integer.parseInt(addressOrCidr.split("/")[1]);
         }
      else
         {
         _addressString = addressOrCidr;
         _bitCount = 32;
         }
      try
         {
         // Host names are resolved here, and any lookup failure is rethrown as a RuntimeException.
         _inetAddress = Inet4Address.getByName(_addressString);
         }
      catch (Exception e)
         {
         throw new RuntimeException(e);
         }
      }

   /** Returns true if the specified address matches the current subnet mask. */
   public boolean matches(final InetAddress address)
      {
      return getBitString(address).startsWith(asBitString());
      }

   String asBitString()
      {
      if (_bitString == null)
         {
         // Computed once, on first use, from the configured address.
         _bitString = getBitString(_inetAddress).substring(0, _bitCount);
         }
      return _bitString;
      }

   String getBitString(InetAddress addr)
      {
      StringBuilder sb = new StringBuilder();
      byte[] b = addr.getAddress();
      for (byte i : b)
         {
         addBits(i, sb);
         }
      return sb.toString();
      }

   void addBits(final byte theByte, final StringBuilder sb)
      {
      for (int curBit : _powersOf2)
         {
         // Only the low 8 bits are tested, so negative bytes work. For example, 192 (stored as
         // -64) gives "11000000".
         if ((theByte & curBit) == 0)
            {
            sb.append("0");
            }
         else
            {
            sb.append("1");
            }
         }
      }
   }
