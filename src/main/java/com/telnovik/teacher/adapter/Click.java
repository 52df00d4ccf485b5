/*
 * Callback that receives a clicked view together with its list position.
 */
package com.telnovik.teacher.adapter;

import android.view.View;

public abstract interface Click
{
	public abstract void onclick(View v,int postion);

}
