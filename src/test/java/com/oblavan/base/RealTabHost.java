package com.oblavan.base;

import android.app.TabActivity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's own TabHost shadow only lists the tabs; this one, named in robolectric.properties,
 * lets the real TabHost, TabSpec and TabActivity run, so the tabs start their activities as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
	@RealObject
	private TabHost tabHost;

	@Implementation
	protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		Shadow.invokeConstructor(TabHost.class, this.tabHost, ClassParameter.from(Context.class, context), ClassParameter.from(AttributeSet.class, attrs),
				ClassParameter.from(int.class, defStyleAttr), ClassParameter.from(int.class, defStyleRes));
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec
	{
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity
	{
	}
}
