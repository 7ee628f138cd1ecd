/*
 * Draws strings into power-of-two ARGB_8888 bitmaps with one shared Paint, and wraps each bitmap
 * in a jSFTextTexture that copies its pixel bytes. GetTextTexture renders a single string into a
 * bitmap sized to its ink bounds. To compose several strings on one canvas, call
 * BeginCreateTextTexture, then CreateTextTexture as often as needed, then EndCreateTextTexture, in
 * that order. Font, size, style, alignment and color set on the Paint carry over between calls on
 * the single instance.
 */
package com.callalin.red.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

public class jSFTextRender
{

	// Text Style
	private static final int STYLE_NONE		= 0;
	private static final int STYLE_BOLD		= 1;
	private static final int STYLE_STROKE	= 2;
	
	//Text Align
	private static final int ALIGN_NONE		= 0;
	private static final int ALIGN_LEFT		= 0;
	private static final int ALIGN_CENTER	= 1;
	private static final int ALIGN_RIGHT	= 2;
	
	private static jSFTextRender	m_kInstance			= null;

	/**
	 * Requested size of a composed texture, set by BeginCreateTextTexture and passed on by
	 * EndCreateTextTexture.
	 */
	private int			m_nTextWidth;
	private int			m_nTextHeight;

	private int			m_nFontSizeDefault;
	private String		m_strTypefaceNameDefault;
	private Typeface	m_kTypeFaceDefault;

	private Paint		m_kLabelPaint;	
	/**
	 * Captured by BeginCreateTextTexture, so a font size change after Begin does not move the
	 * baselines that CreateTextTexture computes.
	 */
	private Paint.FontMetrics	m_kFontMetrics;

	/**
	 * Exist only while a texture is being drawn and are nulled once the texture has copied the
	 * pixels.
	 */
	private Bitmap 		m_kBitmap;
	private Canvas 		m_kCanvas;

	private GL10 m_kGLInstance;

	/**
	 * Creates the instance on the first call and returns it afterwards, so every caller shares one
	 * Paint and its font state.
	 */
	public static jSFTextRender GetInstance()
	{
		if( m_kInstance == null )
		{
			m_kInstance = new jSFTextRender();
		}
		return m_kInstance;
	}

	private jSFTextRender()
	{
		m_nTextWidth			= 0;
		m_nTextHeight			= 0;

		m_nFontSizeDefault		= 0;
		m_strTypefaceNameDefault = "";
		m_kTypeFaceDefault		= null;		
		
		m_kLabelPaint			= new Paint();
		m_kLabelPaint.setTextSize( m_nFontSizeDefault ); 
		m_kLabelPaint.setTypeface( m_kTypeFaceDefault );
		m_kLabelPaint.setAntiAlias( true );
		m_kLabelPaint.setARGB( 0xFF, 0x00, 0x00, 0x00 );
		m_kLabelPaint.setTextAlign( Paint.Align.LEFT );
		m_kFontMetrics = null;

		m_kBitmap 		= null;
		m_kCanvas		= null;
		
		m_kGLInstance = null;
	}

	/**
	 * Applies the size and font only when fontName differs from the stored name, so repeating a
	 * name with a new size changes nothing. fontName must not be null, since the comparison calls
	 * compareTo on the stored name with it. A failed typeface creation puts a null typeface on the
	 * paint.
	 */
	public void CreatejSFTextRender( String  fontName, int size )
	{
		
		//	Set the default font size and name.
		//	Create typeface from file
		//	If the file is missing, create it from system
		if( IsEqualDefaultFontName( fontName  ) == false )
		{	
			m_nFontSizeDefault		= size;
			SetTextFontSize( m_nFontSizeDefault );
			
			m_strTypefaceNameDefault = fontName;
			 
			try
			{
				//	Map the system font name.
				String fullpath = NotMappingSystemTypefacePath( fontName );	
				
				// A mapped path is used only if the file exists. Otherwise the name is passed to
				// Typeface.create as a family name with style Typeface.NORMAL.
				if( fullpath != null && new File( fullpath ).exists() == true )
					m_kTypeFaceDefault	= Typeface.createFromFile( fullpath );
		        else
		        	m_kTypeFaceDefault	= Typeface.create( m_strTypefaceNameDefault, Typeface.NORMAL );
			} catch ( Exception e )
			{
				m_kTypeFaceDefault		= null;
			}
			
			m_kLabelPaint.setTypeface( m_kTypeFaceDefault );
		}
	}

	public void InitOpenGLInstance( GL10 glInst )
	{
		m_kGLInstance = glInst;
	}

	/**
	 * Returns null for whitespace-only text or when the ink width or line height is 0, and string
	 * must not be null. The height is descent minus ascent: ascent -20 and descent 5 give 25,
	 * which is padded to a 32-pixel-high bitmap while the texture keeps 25.
	 */
	public jSFTextTexture GetTextTexture( String string, int nStyle, int nAlign, int nTextColor, int nStrokeColor )
	{
		jSFTextTexture	kNewTextTexture = null;
				
		if( string.trim().equals( "" ) == false && string.length() != 0  )
		{
			Rect TextRect = new Rect();
			m_kLabelPaint.getTextBounds( string, 0, string.length(), TextRect );
			
			int nBitmapWidth = TextRect.right - TextRect.left;
			Paint.FontMetrics fontMetrics;
			fontMetrics = m_kLabelPaint.getFontMetrics();
			int nBitmapHeight = (int)( fontMetrics.descent - fontMetrics.ascent );
			
			if( nBitmapWidth == 0 || nBitmapHeight == 0 )
				return null;
			
			switch( nStyle )
			{
				case STYLE_NONE:
				{
					// None							
					m_kLabelPaint.setStyle( Paint.Style.FILL );
				}
				break;
				
				case STYLE_BOLD:
				{
					// Bold
					m_kLabelPaint.setStyle( Paint.Style.FILL_AND_STROKE );
					m_kLabelPaint.setStrokeWidth( 1 );					
				}
				break;
				
				case STYLE_STROKE:
				{
					m_kLabelPaint.setStyle( Paint.Style.FILL );				
				}
				break;
				
			}

			//	Text align
			switch( nAlign )
			{
				case ALIGN_LEFT:			
				{
					m_kLabelPaint.setTextAlign( Paint.Align.LEFT );
				}
				break;
				case ALIGN_CENTER:
				{
					m_kLabelPaint.setTextAlign( Paint.Align.CENTER );
				}
				break;

				case ALIGN_RIGHT:
				{
					m_kLabelPaint.setTextAlign( Paint.Align.RIGHT );
				}
				break;
				
				default:
				{
					m_kLabelPaint.setTextAlign( Paint.Align.LEFT );
				}
				break;
				
			}
			
			// Text color			
			m_kLabelPaint.setColor( nTextColor );
			
			 // Pads each side to a power of two, so an 83-pixel ink width becomes 128.
			 int width = nextPowerOfTwo( nBitmapWidth );
			 int height = nextPowerOfTwo( nBitmapHeight );
			 
			 m_kBitmap = Bitmap.createBitmap( width , height , Bitmap.Config.ARGB_8888 );
			 m_kBitmap.eraseColor( 0x00000000 );
			 m_kCanvas = new Canvas( m_kBitmap );
				
			 m_kCanvas.drawColor( 0x00000000 );
			 // Shifting by -left, and on by the aligned part of the advance, puts the first ink
			 // column at x 0 whatever the alignment; -ascent places the baseline so the ascent line
			 // touches the top row.
			 float fPosX = AlignOffset( string, nAlign ) - TextRect.left;
			 m_kCanvas.drawText( string, fPosX , 0 - fontMetrics.ascent,  m_kLabelPaint);
			 
			 // The stroke style draws the fill first and then a 1-pixel outline in nStrokeColor at
			 // the same position. The paint stays in STROKE style and the stroke color until a
			 // later call resets them.
			 if( nStyle == STYLE_STROKE )
			 {
				// Stroke color
				m_kLabelPaint.setColor( nStrokeColor );
				m_kLabelPaint.setStyle( Paint.Style.STROKE );
				m_kLabelPaint.setStrokeWidth( 1 );
				m_kCanvas.drawText( string, fPosX , 0 - fontMetrics.ascent,  m_kLabelPaint);
			 }
			 
			 // The texture constructor copies the pixels, so the bitmap can be recycled
			 // immediately after it.
			 kNewTextTexture	= new jSFTextTexture( m_kBitmap, m_kGLInstance, nBitmapWidth, nBitmapHeight );
			 m_kBitmap.recycle();
			 m_kBitmap = null;			 
			 m_kCanvas = null;
		}
		
		return	kNewTextTexture;
	}
	
	/** How far right of the text's left edge the aligned paint draws: half the advance centred, all of it right-aligned. */
	private float AlignOffset( String string, int nAlign )
	{
		if( nAlign != ALIGN_CENTER && nAlign != ALIGN_RIGHT )
			return 0;
		float fAdvance = m_kLabelPaint.measureText( string );
		return nAlign == ALIGN_CENTER ? fAdvance / 2 : fAdvance;
	}

	/**
	 * When either size is 0 it returns false and creates no canvas, but the stored width and
	 * height are still overwritten.
	 */
	public boolean BeginCreateTextTexture( int nWidth, int nHeight )
	{
		m_nTextWidth 			= nWidth;
		m_nTextHeight 			= nHeight;
		
		boolean	bResult		= false;
		
		if( m_nTextWidth != 0 && m_nTextHeight != 0 )	
		{
			int width = nextPowerOfTwo( m_nTextWidth );
			int height = nextPowerOfTwo( m_nTextHeight );
			
			m_kBitmap 		= Bitmap.createBitmap( width , height , Bitmap.Config.ARGB_8888);
			m_kCanvas		= new Canvas( m_kBitmap );
			m_kBitmap.eraseColor( 0x00000000 );
				
			m_kFontMetrics = m_kLabelPaint.getFontMetrics();
			
			bResult	= true;
		}
		
		return	bResult;
	}
	
	/**
	 * Draws on the canvas created by BeginCreateTextTexture, so that call must have returned true
	 * first. nPosY is the top of the line: the baseline goes at nPosY minus the cached ascent.
	 * Whitespace-only text draws nothing and returns false.
	 */
	public boolean CreateTextTexture( String string, int nPosX, int nPosY, int nStyle, int nAlign, int nTextColor, int nStrokeColor )
	{
		boolean	bResult		= false;
		if( string.trim().equals( "" ) == false && string.length() != 0 )
		{						
			
			//	Text Style
			switch( nStyle )
			{
				case STYLE_NONE:
				{
					// None							
					m_kLabelPaint.setStyle( Paint.Style.FILL );
				}
				break;
				
				case STYLE_BOLD:
				{
					// Bold
					m_kLabelPaint.setStyle( Paint.Style.FILL_AND_STROKE );
					m_kLabelPaint.setStrokeWidth( 1 );					
				}
				break;
				
				case STYLE_STROKE:
				{
					m_kLabelPaint.setStyle( Paint.Style.FILL );				
				}
				break;
				
			}

			//	Text align
			switch( nAlign )
			{
				case ALIGN_LEFT:			
				{
					m_kLabelPaint.setTextAlign( Paint.Align.LEFT );
				}
				break;
				case ALIGN_CENTER:
				{
					m_kLabelPaint.setTextAlign( Paint.Align.CENTER );
				}
				break;

				case ALIGN_RIGHT:
				{
					m_kLabelPaint.setTextAlign( Paint.Align.RIGHT );
				}
				break;
				
				default:
				{
					m_kLabelPaint.setTextAlign( Paint.Align.LEFT );
				}
				break;
				
			}
			
			//	Text color
			m_kLabelPaint.setColor( nTextColor );
			// nPosX is the text's left edge; the aligned paint draws around or before its x.
			float fPosX = nPosX + AlignOffset( string, nAlign );
			m_kCanvas.drawText( string, fPosX, nPosY - m_kFontMetrics.ascent,  m_kLabelPaint );
			
			if( nStyle == STYLE_STROKE )
			{
				m_kLabelPaint.setColor( nStrokeColor );
				m_kLabelPaint.setStyle( Paint.Style.STROKE );
				m_kLabelPaint.setStrokeWidth( 1 );
				m_kCanvas.drawText( string, fPosX, nPosY - m_kFontMetrics.ascent,  m_kLabelPaint);
				
			}
			
			bResult		= true;
			
		}
		
		return	bResult;
	}
	
	/**
	 * Uses the width and height given to BeginCreateTextTexture, then recycles the bitmap, so a
	 * new Begin is needed before any more drawing.
	 */
	public jSFTextTexture EndCreateTextTexture()
	{
		jSFTextTexture	kNewTextTexture = null;
		
		kNewTextTexture	= new jSFTextTexture( m_kBitmap, m_kGLInstance, m_nTextWidth, m_nTextHeight );
		m_kBitmap.recycle();
		m_kBitmap = null;
		m_kCanvas = null;		
		
		return	kNewTextTexture;
	}
	
	public int GetTextTextureHeight()
	{
		// With ascent -18.4 this returns 19; the descent is left out, unlike in GetTextTexture's
		// height.
		return	(int)Math.ceil( -m_kLabelPaint.ascent() );// Base line을 기준으로 문자의 파일의 상단을 나타낸다. 높이의 값을 반환한다.
	}	
	
	/**
	 * Gives the advance width, which can differ from the ink bounds that GetTextTexture uses to
	 * size its bitmap.
	 */
	public int GetTextTextureWidth( String kStr)
	{
		return (int)Math.ceil( m_kLabelPaint.measureText(kStr) );
	}	
	
	public void SetTextFontSize( int nSize )
	{
		m_kLabelPaint.setTextSize( nSize );		
	}

	//	Load the font from assets.
	public void SetTextFont( Context kContext, String strFontName )
	{
		// Returns early for an empty name or for the name CreatejSFTextRender stored. The new
		// typeface is set only on the paint, leaving the stored name and typeface as they were,
		// and it is skipped when it equals the stored typeface.
		if( strFontName == null || strFontName.length() <= 0 )
			return;
		
		if( IsEqualDefaultFontName( strFontName ) != false )
			return;

		Typeface kNewTypeface = null;
        //	CustomFont에 없으면 SystemFont를 사용한다.
		try {
			kNewTypeface = Typeface.createFromAsset(kContext.getAssets(), strFontName);
		} catch (Exception e) {
			try {
				kNewTypeface = Typeface.create(strFontName, Typeface.NORMAL);
			} catch (Exception e2) {
				e2.printStackTrace();
				return;
			}
		}

		if( m_kTypeFaceDefault == null || m_kTypeFaceDefault.equals( kNewTypeface ) == false )
			m_kLabelPaint.setTypeface( kNewTypeface );		
	}

	/**
	 * Matching is exact and case-sensitive, so "Arial" returns null while "arial" maps to the sans
	 * file; unknown names return null too.
	 */
	public String NotMappingSystemTypefacePath( String strFontName )
	{
		String	strPath					= null;

		if( strFontName != null && strFontName.length() > 0 )
		{
			if( ( strFontName.compareTo( "sans-serif" ) == 0 ) || ( strFontName.compareTo( "arial" ) == 0 ) || ( strFontName.compareTo( "helvetica" ) == 0 ) || ( strFontName.compareTo( "tahoma" ) == 0 ) || ( strFontName.compareTo( "verdana" ) == 0 ) )
				strPath	= "/system/fonts/DroidSans.ttf";

			else if( ( strFontName.compareTo( "serif" ) == 0 ) || ( strFontName.compareTo( "times" ) == 0 ) || ( strFontName.compareTo( "times new roman" ) == 0 ) || ( strFontName.compareTo( "palatino" ) == 0 ) || ( strFontName.compareTo( "georgia" ) == 0 ) || ( strFontName.compareTo( "baskerville" ) == 0 ) || ( strFontName.compareTo( "goudy" ) == 0 ) || ( strFontName.compareTo( "fantasy" ) == 0 ) || ( strFontName.compareTo( "cursive" ) == 0 ) || ( strFontName.compareTo( "ITC Stone Serif" ) == 0 ) )
				strPath	= "/system/fonts/DroidSerif-Regular.ttf";
				
			else if( ( strFontName.compareTo( "monospace" ) == 0 ) || ( strFontName.compareTo( "courier" ) == 0 ) || ( strFontName.compareTo( "courier new" ) == 0 ) || ( strFontName.compareTo( "monaco" ) == 0 ) )
				strPath	= "/system/fonts/DroidSansMono.ttf";
		}
		
		return	strPath;
	}
	
	/**
	 * Copies the highest set bit of n-1 into every lower bit and adds one: 100 becomes 99, then
	 * 127, then 128, while an exact power such as 64 stays 64.
	 */
	public int nextPowerOfTwo( int n)
	{ 
		n--; 
		n |= n >> 1;
		n |= n >> 2;
		n |= n >> 4; 
		n |= n >> 8; 
		n |= n >> 16; 
		n |= n >> 32; 
		return n + 1 ;
	} 
	
	public boolean	IsEqualDefaultFontName( String strFontName )
	{
		return	( m_strTypefaceNameDefault.compareTo( strFontName ) == 0 );
	}
}
