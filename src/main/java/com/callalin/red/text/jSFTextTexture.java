/*
 * Copies a rendered bitmap's pixels into a public byte array and records both the text size it was
 * given and the bitmap's padded size.
 */
package com.callalin.red.text;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class jSFTextTexture
{
	public int		m_nWidth;
	public int		m_nHeight;
	public int		m_nTextureWidth;
	public int		m_nTextureHeight;
	
	protected Bitmap	m_kBitmap;
	public byte[] m_byarrRGB;

	public jSFTextTexture( Bitmap kBitmap, GL10 glInst, int nWidth, int nHeight )
	{
		m_kBitmap = kBitmap;
		m_nWidth = nWidth;
		m_nHeight = nHeight;
		m_nTextureWidth = m_kBitmap.getWidth();
		m_nTextureHeight = m_kBitmap.getHeight();
		
		// Four bytes per pixel, matching the ARGB_8888 bitmaps that jSFTextRender creates.
		ByteBuffer kTempByteBuff = ByteBuffer.allocate( m_nTextureWidth * m_nTextureHeight * 4 );
		m_kBitmap.copyPixelsToBuffer( kTempByteBuff );
		( (Buffer) kTempByteBuff ).position( 0 );
		m_byarrRGB = kTempByteBuff.array();
	}

}
