/*
 * Shows a trouble entry as one row of a settings screen, with code, description and date text.
 * Each setter stores its value and calls updateView, which writes only to text views that have
 * already been found. onCreateView finds the views and calls updateView again, so values set
 * before inflation still appear.
 */
package com.braranex.kinlocate.item;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranex.kinlocate.R;

public class ItemTroublePreference extends Preference 
{

	private Context pContext  = null;
	
    private TextView tvCode = null;    
    
    private TextView tvDescription = null;

    private TextView tvDate = null;
    
    private String code   = null;
    private String desc   = null;
    private String date   = null;
        
    
    public ItemTroublePreference(Context context) 
    {
        super(context);
        pContext = context;
        
        setLayoutResource(R.layout.custom_trouble_preference);
    }

    public ItemTroublePreference(Context context, AttributeSet sets) 
    {
        super(context, sets);
        pContext = context;
        
        setLayoutResource(R.layout.custom_trouble_preference);
    }

    @Override
    protected View onCreateView(ViewGroup parent) 
    {
    	
        // The context must be an Activity, because the inflater is obtained through a cast.
        LayoutInflater li = (LayoutInflater) ((Activity) pContext).getLayoutInflater();
        View view = li.inflate(R.layout.custom_trouble_preference, parent, false);

        tvCode = (TextView) view.findViewById(R.id.tvCode);

        tvDescription = (TextView) view.findViewById(R.id.tvDescription);

        tvDate = (TextView) view.findViewById(R.id.tvDate);
        
        updateView();
        
        return view;
    }
	
	public void setCode(String value)
	{
		this.code=value;
		updateView();
	}
	
	public void setDescription(String value)
	{
		this.desc=value;
		updateView();
	}
	
	public void setDate(String value)
	{
		this.date=value;
		updateView();
	}
		
	/**
	 * A null value leaves its view's existing text in place rather than clearing it. The views
	 * stay null until onCreateView runs, so calls made earlier only store the values.
	 */
	private void updateView()
	{
		if(code != null && tvCode != null)
		{
			tvCode.setText(code);
		}
		if(desc != null && tvDescription != null)
		{
			tvDescription.setText(desc);
		}
		if(date != null && tvDate != null)
		{
			tvDate.setText(date);
		}
	}
	
}
