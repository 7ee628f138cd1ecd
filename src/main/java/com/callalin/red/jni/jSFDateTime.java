/*
 * Holds a date and time as six public int fields. The no-argument constructor sets them all to
 * zero, and neither constructor checks ranges.
 */
package com.callalin.red.jni;

//-----------------------------------------------------------------------------
// Purpose: 날짜 구조체
//-----------------------------------------------------------------------------
public class jSFDateTime 
{
	public int m_nYear;				
	public int m_nMonth;             
	public int m_nDay;              
	public int m_nHour;              
	public int m_nMinute;            
	public int m_nSecond;                                     
    
	//-------------------------------------------------------------------------
    // Purpose: 생성자
    //-------------------------------------------------------------------------    
    public jSFDateTime() 
    {
    	m_nYear = 0;
    	m_nMonth = 0;
    	m_nDay = 0;
    	m_nHour = 0;
    	m_nMinute = 0;
    	m_nSecond = 0;
    }
    
    public jSFDateTime(int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond) 
    {
    	m_nYear = nYear;
    	m_nMonth = nMonth;
    	m_nDay = nDay;
    	m_nHour = nHour;
    	m_nMinute = nMinute;
    	m_nSecond = nSecond;
    }  
    
    @Override
    public String toString()
    {
    	// Fields are joined without zero padding. For example, values 1, 2, 3, 4, 5, 6 give "1-2-3
    	// 4:5:6", and the default constructor gives "0-0-0 0:0:0".
    	return "" + m_nYear + "-" + m_nMonth + "-" + m_nDay + " " + m_nHour + ":" + m_nMinute + ":" + m_nSecond;
    }
}
