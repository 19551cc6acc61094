/*
 * ArrayList of Integers with position-wise equals and hashCode. addIndex appends at the end or
 * replaces an existing slot; a position past the end prints a message and changes nothing.
 */
package com.fenrelia.servlets;

import java.util.ArrayList;
import java.util.Iterator;

public class TableIndex extends ArrayList
{
   public void addIndex(int iPos, int iValue)
   {
      if (iPos == size())
      {
         this.add(iPos, new Integer(iValue));
      }

      else 
      if (iPos < size())
      {
         this.set(iPos, new Integer(iValue));
      }

      else
      {
         System.out.println("TableIndex.addIndex: "+ iPos +"is higher than the array size");
      }
   }


   /**
    * Equal only when both lists are the same size and each position holds an equal Integer; a null
    * or non-TableIndex argument, or a non-Integer element, throws inside the try and yields false
    * with a stack trace.
    */
   public boolean equals(Object obj)
   {
      TableIndex otherArray;
      int i = 0;
      try
      {
         otherArray = (TableIndex)obj;
         if (otherArray.size() != size())
         {
            return false;
         }
         for (Iterator itThis = this.iterator(); itThis.hasNext(); i++)
         {
             Integer intThis = (Integer)itThis.next();
             Integer intOther = (Integer)otherArray.get(i);
             if (!intThis.equals(intOther))
             {
               return false;
             }
         }
         return true;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return false;
      }
   }


   /**
    * Element k is weighted by 10 to the power k, e.g. [3, 5] gives 3*1 + 5*10 = 53, so equal lists
    * give equal hashes.
    */
   public int hashCode()
   {
      int iHasCode = 0;
      int i = 1;
      try
      {
         for (Iterator itThis = this.iterator(); itThis.hasNext(); i*=10)
         {
             Integer intThis = (Integer)itThis.next();
             iHasCode += intThis.intValue() * i;
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return iHasCode;
   }
}
