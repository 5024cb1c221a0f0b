/*
 * Converts between a temperature index 0 to 14 and degrees 18 to 32. The mapping is degrees =
 * index + 18, and ResultTempId is its inverse. The two fallbacks match each other, so 7 maps to 25
 * and 25 maps back to 7.
 */
package com.welvero.jds.util;

public class ResultTempValue {
	
public static int ResultTemp(int newTemp)
{
	 int tempId = 0;
		switch(newTemp) {
		case 0:tempId = 18;break;
		case 1:tempId = 19;break;
		case 2:tempId = 20;break;
		case 3:tempId = 21;break;
		case 4:tempId = 22;break;
		case 5:tempId = 23;break;
		case 6:tempId = 24;break;
		case 7:tempId = 25;break;
		case 8:tempId = 26;break;
		case 9:tempId = 27;break;
		case 10:tempId =  28;break;
		case 11:tempId = 29;break;
		case 12:tempId = 30;break;
		case 13:tempId = 31;break;
		case 14:tempId = 32;break;

		default:
			// Any index outside 0 to 14 becomes 25 degrees.
			tempId=25;
			break;
		}
		return tempId;
}

public static int ResultTempId(int newTemp)
{
	int tempId;
	switch (newTemp) {
	case 18:tempId = 0;break;
	case 19:tempId = 1;break;
	case 20:tempId = 2;break;
	case 21:tempId = 3;break;
	case 22:tempId = 4;break;
	case 23:tempId = 5;break;
	case 24:tempId = 6;break;
	case 25:tempId = 7;break;
	case 26:tempId = 8;break;
	case 27:tempId = 9;break;
	case 28:tempId = 10;break;
	case 29:tempId = 11;break;
	case 30:tempId = 12;break;
	case 31:tempId = 13;break;
	case 32:tempId = 14;break;

	default:
		// Any degree outside 18 to 32 becomes index 7. For example, 40 gives 7, and ResultTemp
		// turns that back into 25.
		tempId=7;
		break;
	}
	return tempId;
}


}
