/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.lanmemex.quizclub;

public final class Manifest
{
   public static final class permission
   {
      public static final String C2D_MESSAGE = "com.lanmemex.quizclub.gcm.permission.C2D_MESSAGE";
   }
}
