/*
 * Two public, non-final static character strings for other classes to read.
 */
package com.welnofen.smsviewer;

public class EnglishArabicMap 
{
	public static String mapTextE = "qwertyuvio'asdfghjklm.zZxbD;Mcn,?NTHJ;p";
	public static String mapTextA = "ضصثقفغعهخحدشسيبلاتنمكطئءؤرى؟ةوزظذأإآـ؟ج";
}
