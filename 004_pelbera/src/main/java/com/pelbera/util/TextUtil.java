/*
 * Looks up text in a shared static ResourceBundle and fills %1%, %2%… placeholders with arguments.
 * Before setResourceBundle is called, or for a missing key, the key itself is returned.
 * setResourceBundle also copies every bundle entry into Swing UIManager defaults.
 */
package com.pelbera.util;

import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.UIManager;

public class TextUtil
{

  //==========================================================================
  // METHODS

  public static String get(String strKey)
  {
    String str = null;
    try
    {
      str = mresource == null ? null : mresource.getString(strKey);
    }catch(Exception ex)
    {}
    return str == null ? strKey : str;
  }


  public static String get(String strKey, String... rgstrArg)
  {
    String str = get(strKey);
    String strRes = new String(str);
    int iIndex;
    for (int i=0; i<rgstrArg.length; i++)
    {
      int iFrom = 0;
      while((iIndex=strRes.indexOf("%"+(i+1)+"%", iFrom)) != -1)
      {
        // Placeholders %1%–%9% are 3 chars and %10% on are 4. For example, "Hi %1%!" with "x"
        // gives "Hi x!". iFrom skips the inserted text, so an argument that itself holds a
        // placeholder is not expanded again.
        strRes = strRes.substring(0, iIndex)+rgstrArg[i]+strRes.substring(iIndex+2+(i < 9 ? 1 : 2));
        iFrom = iIndex+String.valueOf(rgstrArg[i]).length();
      }
    }
    str = null;
    return strRes;
  }


  public static void setResourceBundle(ResourceBundle resource)
  {
    Enumeration<String> enm = null;
    String strKey = null;
    mresource = resource;
    if (mresource != null)
    {
      enm = mresource.getKeys();
      while(enm.hasMoreElements())
      {
        strKey = enm.nextElement();
        try
        {
          UIManager.put(strKey, mresource.getString(strKey));
        }catch(Exception ex)
        {}
      }
    }
    enm = null;
    strKey = null;
  }

  //==========================================================================
  // VARIABLES

  protected static transient ResourceBundle mresource;
}
