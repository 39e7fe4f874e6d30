/*
 * Displays an email address and a "not validated" marker as one row of a settings screen. Each
 * setter stores its value in a field and also writes it into the row's text views once
 * onCreateView has found them. Values set before the view exists are applied when it is inflated.
 * The email is also mirrored into the preference summary.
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

public class ItemPasswordPreference extends Preference 
{

	private Context pContext  = null;
	
    private TextView tvTitle = null;    
    
    private TextView tvEmail = null;
    
    private TextView tvValidated = null;
    
    private String email   = null;
    private boolean validated = false;
        
    
    public ItemPasswordPreference(Context context, AttributeSet sets) 
    {
        super(context, sets);
        pContext = context;
        
        setLayoutResource(R.layout.custom_email_preference);
    }

    @Override
    protected View onCreateView(ViewGroup parent) 
    {
    	
        // The constructor's context must be an Activity, because the inflater is obtained through
        // a cast.
        LayoutInflater li = (LayoutInflater) ((Activity) pContext).getLayoutInflater();
        View view = li.inflate(R.layout.custom_email_preference, parent, false);

        tvTitle = (TextView) view.findViewById(R.id.tvTitle);

        tvEmail = (TextView) view.findViewById(R.id.tvEmail);

        tvValidated = (TextView) view.findViewById(R.id.tvValidated);
        
        // Copies the title text defined in the layout into the preference's own title.
        super.setTitle(tvTitle.getText());

		if(email != null)
		{
			tvEmail.setText(email);
			super.setSummary(email);
		}
		// The marker is shown while the address is unvalidated and removed from the layout (GONE)
		// once it is validated.
		if(!validated)
		{
			tvValidated.setVisibility(View.VISIBLE);
		}else
		{
			tvValidated.setVisibility(View.GONE);
		}
        
        return view;
    }
	
	public void setEmail(String value)
	{
		this.email=value;
		if(tvEmail != null)
		{
			tvEmail.setText(value);
		}
		super.setSummary(value);
	}
	
	public void setValidated(boolean value)
	{
		
		this.validated=value;

		if(tvValidated != null)
		{
			if(!validated)
			{
				tvValidated.setVisibility(View.VISIBLE);
			}else
			{
				tvValidated.setVisibility(View.GONE);
			}
		}
		
	}
		
	public String getEmail()
	{
		return this.email;
	}
	
	public boolean getValidated()
	{
		return this.validated;
	}
	
}
