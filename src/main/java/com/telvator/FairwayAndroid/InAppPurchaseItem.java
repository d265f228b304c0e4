/*
 * Holds a product's ID, price and description as public strings. The static helper returns a
 * notification's object cast to String, or null for a null notification.
 */
package com.telvator.FairwayAndroid;

import com.telvator.bfglib.NSNotification;

public class InAppPurchaseItem {
	
	static String GetNotificationProductID(NSNotification notification)
	{
		String strVal = null;
		
		if(notification != null)
		{
			strVal = (String)notification.getObject();
		}
		
		return strVal;
	}
	
	InAppPurchaseItem(String id)
	{
		m_productID = id;	
	}
	
    public String m_productID;
    public String m_price;
    public String m_description;

}
