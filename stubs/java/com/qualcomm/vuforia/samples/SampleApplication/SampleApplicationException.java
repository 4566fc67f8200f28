// Stand-in for the AR device SDK's session helpers: a failed session step.
package com.qualcomm.vuforia.samples.SampleApplication;

public class SampleApplicationException extends Exception
{
	public SampleApplicationException(String string)
	{
		super(string);
	}

	public String getString()
	{
		return getMessage();
	}
}
