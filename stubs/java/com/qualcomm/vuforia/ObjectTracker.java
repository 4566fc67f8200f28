// Stand-in for the AR device SDK: the image tracker, with one active data set at a time.
package com.qualcomm.vuforia;

public class ObjectTracker extends Tracker
{
	private DataSet activeDataSet;

	public static int getClassType()
	{
		return 1;
	}

	public DataSet createDataSet()
	{
		return new DataSet();
	}

	/**
	 * An active data set can't be destroyed.
	 */
	public boolean destroyDataSet(DataSet dataSet)
	{
		return dataSet != this.activeDataSet;
	}

	/**
	 * Only a loaded data set, and only while none is active.
	 */
	public boolean activateDataSet(DataSet dataSet)
	{
		if (!dataSet.loaded || this.activeDataSet != null)
		{
			return false;
		}
		this.activeDataSet = dataSet;
		return true;
	}

	public boolean deactivateDataSet(DataSet dataSet)
	{
		if (dataSet != this.activeDataSet)
		{
			return false;
		}
		this.activeDataSet = null;
		return true;
	}

	public DataSet getActiveDataSet()
	{
		return this.activeDataSet;
	}
}
